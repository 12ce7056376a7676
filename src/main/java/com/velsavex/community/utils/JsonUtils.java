/*
 * Serializes objects to JSON and parses JSON into a given class through one lenient Gson instance
 * that both methods share. Neither method builds it ahead of time: whichever method runs first
 * creates it.
 */
package com.velsavex.community.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {
    private static GsonBuilder gsonBuilder ;
    private static Gson gson ;


    public static String toJson(Object src){
        if (gson == null){
            gsonBuilder =new GsonBuilder() ;
            gsonBuilder.setLenient();
            gson= gsonBuilder.create() ;
        }
        return gson.toJson(src);
    }

    public static <T> T fromJson(String jsonStr,Class<T> beanClass){
        if (gson == null){
            gsonBuilder = new GsonBuilder() ;
            gsonBuilder.setLenient();
            gson= gsonBuilder.create() ;
        }

        return gson.fromJson(jsonStr, beanClass) ;
    }
}
