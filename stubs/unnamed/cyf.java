// Stand-in for Retrofit 2's retrofit2.http.Query: the query parameter name of a call argument. cxg
// reads it (real Retrofit reads only its own annotations).
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface cyf {
    String a();
}
