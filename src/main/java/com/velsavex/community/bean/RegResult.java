/*
 * A ResponseResult subtype with no members of its own, usable as a distinct type.
 */
package com.velsavex.community.bean;

public class RegResult extends ResponseResult {
}
