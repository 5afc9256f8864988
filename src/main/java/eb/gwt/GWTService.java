package eb.gwt;

import eb.service.Service;

/**
 * Marks a synchronous GWT-RPC style service; called through eb.client.ClientFactory like any Service.
 */
public interface GWTService extends Service
{
}
