/*
 * Contract for a named value exposed through getName and getValue.
 */
package renlanor.mybatis.plugin.parameter;

public interface ParameterInjector {
	public String getName();
	public Object getValue();
}
