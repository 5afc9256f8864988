/*
 * Remote contract SsoUtils calls via ClientFactory to issue rpc ids and list apps.
 */
package eb.sso.service;

import eb.service.Service;

import java.util.List;

public interface SsoService extends Service
{
	String genRpcid(String appid, String appcs) throws Exception;

	List<SsoApp> listAndroidApp(String sysid) throws Exception;
}
