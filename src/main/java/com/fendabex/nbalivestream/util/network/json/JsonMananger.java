package com.fendabex.nbalivestream.util.network.json;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonMananger {

    private static final String tag = "JsonMananger";


    /**
     * bean 转成json
     *
     * @param bean in param
     * @return String json
     */
    public static String beanToJson(Object bean) {
        String json = JSON.toJSONString(bean);
        String log = "beanToJson:" + json;
        return json;
    }

    /**
     * json 转化为bean
     *
     * @param jsonText json str
     * @return bean T
     */
    public static <T> T jsonToBean(String jsonText, Class<T> clazz) {
        return JSON.parseObject(jsonText, clazz);
    }


    /**
     * json 转化为list
     *
     * @param jsonText json str
     * @return list
     */
    public static <T> List<T> jsonToList(String jsonText, Class<T> clazz) {
        return JSON.parseArray(jsonText, clazz);
    }


}
