package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.dortavo.yxx.dd.model.Dd_order_item;
import com.dortavo.yxx.dy.model.Dy_tc;

/**
 * Orders of course items (dd.OrderService) and packages (dy.OrderService). Orders are created
 * unpaid (no payment channel answers here) and can be cancelled.
 */
public class OrderService extends Handler
{
	public OrderService(State st)
	{
		super(st);
	}

	/** Payment providers of kind lx: maps with tgsbh (4 Alipay, 5 WeChat), app_id and mc. */
	public List<Map<String, Object>> getPayProvider(short lx) throws Exception
	{
		me();
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < st.providers.length(); i++)
		{
			JSONObject o = st.providers.getJSONObject(i);
			if (o.getInt("lx") != lx)
				continue;
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("tgsbh", o.getInt("tgsbh"));
			m.put("app_id", o.getString("app_id"));
			m.put("mc", o.getString("mc"));
			r.add(m);
		}
		return r;
	}

	private JSONObject item(String id) throws Exception
	{
		for (int i = 0; i < st.items.length(); i++)
			if (st.items.getJSONObject(i).getString("id").equals(id))
				return st.items.getJSONObject(i);
		throw refuse("套餐不存在: " + id);
	}

	private void provider(short zffs) throws Exception
	{
		for (int i = 0; i < st.providers.length(); i++)
			if (st.providers.getJSONObject(i).getInt("tgsbh") == zffs)
				return;
		throw refuse("不支持的支付方式: " + zffs);
	}

	private State.Order order(String kind, State.User me, short zffs, String memo)
	{
		State.Order o = new State.Order();
		o.id = st.newId(kind);
		o.kind = kind;
		o.userid = me.userid;
		o.zffs = zffs;
		o.memo = memo;
		st.orders.put(o.id, o);
		return o;
	}

	/** Order of course items (dd); returns the order id. */
	public String createOrder(String userId, List<Dd_order_item> items, double money, short zfqd, String bz) throws Exception
	{
		State.User me = me();
		if (items == null || items.isEmpty())
			throw refuse("请选择要购买的课程");
		provider(zfqd);
		for (Dd_order_item i : items)
			item(i.getTcid());
		State.Order o = order("dd", me, zfqd, bz);
		for (Dd_order_item i : items)
			o.items.add(i.getTcid() + (i.getKmh() == null ? "" : "/" + i.getKmh()));
		o.money = money;
		return o.id;
	}

	/** Order of one package (dy) at its listed price; returns the order id. */
	public String createOrder(Dy_tc tc, String ksh, short zffs, String memo) throws Exception
	{
		State.User me = me();
		if (tc == null)
			throw refuse("请选择套餐");
		JSONObject it = item(tc.getId());
		provider(zffs);
		State.Order o = order("dy", me, zffs, memo);
		o.items.add(tc.getId());
		o.money = it.getDouble("jg");
		return o.id;
	}

	/** 1 cancelled, 0 no such unpaid order of the caller. */
	public int cancelOrder(String orderId) throws Exception
	{
		State.User me = me();
		State.Order o = orderId == null ? null : st.orders.get(orderId);
		if (o == null || !o.userid.equals(me.userid) || o.zt != 0)
			return 0;
		o.zt = 9;
		return 1;
	}
}
