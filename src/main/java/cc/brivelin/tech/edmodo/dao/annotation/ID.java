/*
 * A runtime-retained annotation for fields that carries one required boolean, autoIncrement; it
 * has no default, so every use must set it.
 */
package cc.brivelin.tech.edmodo.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * @ClassName: ID
 * @Description: 表的ID
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ID {

	public boolean autoIncrement();
}
