/*
 * A runtime-retained annotation for fields that carries one required string value, which has no
 * default and can be read through reflection.
 */
package cc.brivelin.tech.edmodo.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * @ClassName: Column
 * @Description: 字段对应的注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Column {

	public String value();
}
