package com.velsavex.community.statics;

/**
 * Labels of the roles a person holds in a platform.
 */
public class UserType {

    /** "2" resident, "13" property staff; any other usertype is a member. */
    public static String getRoleText(String usertype) {
        switch (usertype) {
            case "2":
                return "住户";
            case "13":
                return "物业人员";
            default:
                return "成员";
        }
    }
}
