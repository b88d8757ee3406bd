package renlanor.spring.tenancy.core;

import java.io.Serializable;

/**
 * 활성화된 테넌트 정보를 나타낸다. 테넌시 활성 후에 사용하고 객체를 분리하고 싶은 경우 구현 객체를 만들어 분리한다.
 * 구현 객체는 createInstance를 재정의해 해당 객체를 생성하는 방식으로 구현한다.
 *
 */
public interface Tenant extends Cloneable, Serializable {
	String getId();
	String getName();
	/**
	 * Called on an existing tenant to make another of the same implementation.
	 */
	Tenant createInstance(String id);
	Tenant createInstance(String id, String name);
}
