/*
 * Hooks into MyBatis reflection so that Map results get a wrapper that lower-cases every property
 * name before looking it up. Objects that are not Maps get no custom wrapper.
 */
package renlanor.mybatis;

import java.util.Map;

import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.wrapper.MapWrapper;
import org.apache.ibatis.reflection.wrapper.ObjectWrapper;
import org.apache.ibatis.reflection.wrapper.ObjectWrapperFactory;

public class CustomizedObjectWrapperFactory implements ObjectWrapperFactory {

	public boolean hasWrapperFor(Object object) {
		if (object instanceof Map) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This answers only for Maps, matching hasWrapperFor, and returns null for any other object.
	 */
	public ObjectWrapper getWrapperFor(MetaObject metaObject, Object object) {
		if (object instanceof Map) {
			return new LowerCasedKeyMapWrapper(metaObject, (Map) object);
		} else {
			return null;
		}
	}

	public static class LowerCasedKeyMapWrapper extends MapWrapper {

		public LowerCasedKeyMapWrapper(MetaObject metaObject, Map<?,?> map) {
			super(metaObject, (Map) map);
		}

		@Override
		public String findProperty(String name, boolean useCamelCaseMapping) {
			return name != null ? name.toLowerCase() : name;
		}

	}
}
