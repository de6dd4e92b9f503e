/*
 * OkGo callback base that reads the whole response body as text and converts it to the concrete
 * subclass's type argument, found through the generic superclass. A String type gets the raw body,
 * and any other type is parsed by Gson.
 */
package io.dcloud.youcai.bean;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络回调: turns the body into T.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        String body = response.body().string();
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type == String.class) {
            return (T) body;
        }
        return new Gson().fromJson(body, type);
    }
}
