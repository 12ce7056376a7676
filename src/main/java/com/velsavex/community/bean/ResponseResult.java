package com.velsavex.community.bean;

/**
 * Common type of server answers.
 */
public class ResponseResult {
}
