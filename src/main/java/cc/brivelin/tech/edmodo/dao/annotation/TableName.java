/*
 * A runtime-retained annotation for types that holds one required string value, readable through
 * reflection from the annotated class.
 */
package cc.brivelin.tech.edmodo.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * @ClassName: TableName
 * @Description: 表名字的注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TableName {

	public String value();
}
