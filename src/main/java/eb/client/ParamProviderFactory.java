/*
 * Holds the one ParamProvider shared by the whole app, created when the class loads.
 */
package eb.client;

public class ParamProviderFactory
{
	private static final ParamProvider provider = new ParamProvider();

	public static ParamProvider getParamProvider()
	{
		return provider;
	}
}
