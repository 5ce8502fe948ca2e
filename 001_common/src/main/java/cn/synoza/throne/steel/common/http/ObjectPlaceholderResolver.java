/*
 * Resolves placeholders in a Spring PropertyPlaceholderHelper template from the bean properties of
 * the given objects. Each placeholder name is looked up as a readable property on the objects in
 * the order given, and the first object that has it supplies the value. convertValue turns that
 * value into text: supported simple types as they are, and collections and arrays as comma-joined
 * lists.
 */
package cn.synoza.throne.steel.common.http;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.util.PropertyPlaceholderHelper;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

public class ObjectPlaceholderResolver implements PropertyPlaceholderHelper.PlaceholderResolver {
    private static final Logger logger    = LoggerFactory.getLogger(ObjectPlaceholderResolver.class);
    private Object[] params;

    /**
     * Null objects are rejected here, so the lookup loop can call getClass on every entry.
     */
    public ObjectPlaceholderResolver(Object... params) {
        for( Object obj : params ) {
            if( obj == null ) {
                throw new IllegalArgumentException("a null argument in params");
            }
        }
        this.params = params;
    }

    @Override
    public String resolvePlaceholder(String placeholderName) {
        // Objects are tried in the order passed; an object without a readable property of that
        // name is skipped.
        for( Object obj : params ) {
            Class<?> o_class = obj.getClass();
            try {
                // A property with a getter and no setter is readable too
                PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(o_class, placeholderName);
                Method m = pd == null ? null : pd.getReadMethod();
                if( m == null )
                    continue;

                Object v = ReflectionUtils.invokeMethod(m, obj);
                // 获取到值，但是有可能值为null，
                if( v == null || StringUtils.isEmpty(v.toString()) ) {
                    // A null or empty value fails at once instead of falling through to later
                    // objects.
                    throw new IllegalStateException(String.format("can't resolve placeholder %s from %s property.", placeholderName, o_class.getName()));
                }

                String value = convertValue(v);
                logger.debug("resolve placeholder {} = {} from {} property", placeholderName, value, o_class.getName());
                return value;
            } catch( BeansException e ) {
            }
        }
        // X Params都解析不出来, 抛出异常
        throw new IllegalStateException(String.format("can't resolve placeholder %s.", placeholderName));
    }

    /**
     * Values of a class in RestTemplateHelper.SUPPORT_CLASSES are used as they are, and any other
     * non-collection, non-array class is rejected.
     */
    public String convertValue(Object v) {
        Class<?> clazz = v.getClass();
        StringBuilder temp = new StringBuilder();
        if( !clazz.isArray() ) {
            if( RestTemplateHelper.SUPPORT_CLASSES.contains(clazz) ) {
                temp.append(v);
                return temp.toString();
            }
            if( Collection.class.isAssignableFrom(clazz) ) {
                Collection<?> c = (Collection<?>) v;
                // Null elements are skipped, and each remaining element must be of a supported
                // class; a list of 1, null and 3 gives "1,3", and an empty list gives "".
                for( Object o : c ) {
                    if( o == null )
                        continue;
                    Class<?> o_clazz = o.getClass();
                    if( !RestTemplateHelper.SUPPORT_CLASSES.contains(o_clazz) ) {
                        throw new IllegalStateException("unsupport class " + o_clazz.getName());
                    }
                    temp.append(o).append(',');
                }
                // 删掉最后一个多余的',' 分割符
                int length = temp.length();
                if( length > 0 && temp.charAt(length - 1) == ',' ) {
                    temp.deleteCharAt(length - 1);
                }
                return temp.toString();
            }
            throw new IllegalStateException("unsupport class " + clazz.getName());
        }
        // 如果为数组城市数组的解析方式
        for( int i = 0; i < Array.getLength(v); i++ ) {
            Object o = Array.get(v, i);
            temp.append(o).append(',');
        }
        // 删掉最后一个多余的',' 分割符
        int length = temp.length();
        if( length > 0 && temp.charAt(length - 1) == ',' ) {
            temp.deleteCharAt(length - 1);
        }
        return temp.toString();
    }
}
