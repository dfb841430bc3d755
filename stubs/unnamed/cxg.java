// Stand-in for Retrofit 2's retrofit2.Retrofit and its Builder (cxg.a). A real Retrofit holds the
// base URL, client and converter; since Retrofit reads only its own annotations, a(Class) makes a
// proxy that reads cxr (GET and its relative URL) and cyf (query parameters) and builds the OkHttp
// GET call itself, with the response converter Retrofit gives for the Call's type argument.
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class cxg {
    private final Retrofit retrofit;

    private cxg(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    // create(Class)
    @SuppressWarnings("unchecked")
    public <T> T a(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(this, args)
                        : newCall(method, args));
    }

    private cww<Object> newCall(Method method, Object[] args) {
        HttpUrl.Builder url = retrofit.baseUrl().resolve(method.getAnnotation(cxr.class).a()).newBuilder();
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        for (int i = 0; i < parameterAnnotations.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) {
                // As Retrofit's @Query does, a null value is left out.
                if (annotation instanceof cyf && args[i] != null) {
                    url.addQueryParameter(((cyf) annotation).a(), String.valueOf(args[i]));
                }
            }
        }
        Type bodyType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        Converter<ResponseBody, Object> converter = retrofit.responseBodyConverter(bodyType, method.getAnnotations());
        return new cww<>(retrofit.callFactory().newCall(new Request.Builder().url(url.build()).get().build()), converter);
    }

    // Retrofit.Builder
    public static class a {
        private final Retrofit.Builder builder = new Retrofit.Builder();

        // baseUrl(String)
        public a a(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        // addConverterFactory(Converter.Factory)
        public a a(cxj factory) {
            builder.addConverterFactory(factory.factory);
            return this;
        }

        // client(OkHttpClient)
        public a a(cqr client) {
            builder.client(client.client);
            return this;
        }

        // build()
        public cxg a() {
            return new cxg(builder.build());
        }
    }
}
