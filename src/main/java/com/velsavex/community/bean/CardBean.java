package com.velsavex.community.bean;

/**
 * One card of the card wallet. card_type "0" is an ID card, "1" another card.
 */
public class CardBean {
  private String card_id;
  private String card_type;
  private String created_at;

  public void setCard_id(String card_id) {
    this.card_id = card_id;
  }

  public String getCard_id() {
    return card_id;
  }

  public void setCard_type(String card_type) {
    this.card_type = card_type;
  }

  public String getCard_type() {
    return card_type;
  }

  public void setCreated_at(String created_at) {
    this.created_at = created_at;
  }

  public String getCreated_at() {
    return created_at;
  }
}
