package com.sollavo.crazyad.lbs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class BaseModel<T> {

    public static Gson g = new Gson();
    /** List of the subclass's T, e.g. List<PoiModel> for PoiModel extends BaseModel<PoiModel>. */
    public Type mType = TypeToken.getParameterized(List.class,
            ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]).getType();
}
