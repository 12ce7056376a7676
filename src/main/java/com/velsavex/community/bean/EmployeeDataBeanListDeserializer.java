/*
 * Turns a paged list response into an EmployeeBean by hand. Each top-level field is copied only
 * when its key is present, and each element of the data array is deserialized into an
 * EmployeeDataBean through the Gson context, so any adapters registered for that class apply.
 */
package com.velsavex.community.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EmployeeDataBeanListDeserializer implements JsonDeserializer<EmployeeBean> {
  @Override public EmployeeBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    EmployeeBean employeeBean = new EmployeeBean();
    JsonObject jsonObject = json.getAsJsonObject();

    // A key holding JSON null yields JsonNull rather than null here, and calling getAsString on it
    // throws UnsupportedOperationException.
    if(jsonObject.get("message")!=null){
      String message = jsonObject.get("message").getAsString();
      employeeBean.setMessage(message);
    }

    if(jsonObject.get("pageno")!=null){
      // pageno is read as a number, while pagesize and total stay strings; a non-numeric pageno
      // throws NumberFormatException.
      int pageNo = jsonObject.get("pageno").getAsInt();
      employeeBean.setPageno(pageNo);
    }

    if(jsonObject.get("pagesize")!=null){
      String pageSize = jsonObject.get("pagesize").getAsString();
      employeeBean.setPagesize(pageSize);
    }

    if(jsonObject.get("status")!=null){
      String status = jsonObject.get("status").getAsString();
      employeeBean.setStatus(status);
    }

    if(jsonObject.get("total")!=null){
      String total = jsonObject.get("total").getAsString();
      employeeBean.setTotal(total);
    }

    JsonElement dataElement = jsonObject.get("data");
    // A data value that is not an array still gives an empty list, while an absent data key leaves
    // the list unset.
    if(dataElement != null){
      List<EmployeeDataBean> employees = new ArrayList<>();
      if(dataElement.isJsonArray()){
        JsonArray jsonArray = dataElement.getAsJsonArray();
        for (int i = 0;i < jsonArray.size();i ++) {
          // Each element must be a JSON object, otherwise getAsJsonObject throws
          // IllegalStateException.
          JsonObject item = jsonArray.get(i).getAsJsonObject();
          EmployeeDataBean employeeDataBean = context.deserialize(item,EmployeeDataBean.class);
          employees.add(employeeDataBean);
        }
      }
      employeeBean.setData(employees);
    }

    return  employeeBean;
  }
}
