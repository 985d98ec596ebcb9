package com.sollavo.crazyad.lbs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BaseModel<T> {

    public static Gson g = new Gson();
    public Type mType = new TypeToken<List<T>>() {}.getType();
}
