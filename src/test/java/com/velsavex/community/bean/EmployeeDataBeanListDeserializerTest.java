/*
 * Checks that the custom deserializer, registered for the paged response type, accepts numbers and
 * strings alike and leaves absent fields null.
 */
package com.velsavex.community.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class EmployeeDataBeanListDeserializerTest {

    @Test
    public void readsAPagedResponseWithAndWithoutData() {
        Gson gson = new GsonBuilder().registerTypeAdapter(EmployeeBean.class, new EmployeeDataBeanListDeserializer()).create();

        // Types are mixed on purpose: status and pagesize arrive as numbers but read back as
        // strings, while pageno arrives as the string "2" and reads back as the int 2.
        EmployeeBean page = gson.fromJson("{\"status\":0,\"message\":\"ok\",\"pageno\":\"2\",\"pagesize\":10,\"total\":12,"
                + "\"data\":[{\"personid\":\"1001\",\"name\":\"张明\"},{\"personid\":\"1002\",\"name\":\"李华\"}]}", EmployeeBean.class);
        assertEquals("0", page.getStatus());
        assertEquals("ok", page.getMessage());
        assertEquals(2, page.getPageno());
        assertEquals("10", page.getPagesize());
        assertEquals("12", page.getTotal());
        assertEquals(2, page.getData().size());
        assertEquals("1002", page.getData().get(1).getPersonid());
        assertEquals("李华", page.getData().get(1).getName());

        // With no data and no message in the JSON, both getters must give null rather than an
        // empty list or text.
        EmployeeBean empty = gson.fromJson("{\"status\":\"0\",\"total\":\"0\"}", EmployeeBean.class);
        assertEquals("0", empty.getTotal());
        assertNull(empty.getData());
        assertNull(empty.getMessage());
    }
}
