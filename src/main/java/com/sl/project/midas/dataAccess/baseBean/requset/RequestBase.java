package com.sl.project.midas.dataAccess.baseBean.requset;

import com.sl.project.midas.dataAccess.annotation.ignore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求对象的基类：子类的public字段即POST参数
 */
public class RequestBase {

	/**
	 * The public instance fields as name to text; fields that are null or marked @ignore are left out.
	 * For example expressId = "42" and pageNo = 1 give {expressId=42, pageNo=1}.
	 */
	public Map<String, String> getMapParams() {
		Map<String, String> params = new HashMap<String, String>();
		for (Field field : getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(ignore.class)) {
				continue;
			}
			try {
				Object value = field.get(this);
				if (value != null) {
					params.put(field.getName(), String.valueOf(value));
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return params;
	}
}
