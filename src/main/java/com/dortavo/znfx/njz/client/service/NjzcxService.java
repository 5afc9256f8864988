/*
 * Extends GWTService to give callers query methods that take int keys such as xxh and xnxq plus
 * grade or class selectors. They return lists, ListWrap rows of Object[], or arrays of these. Most
 * queries come as overload groups, where extra cut-off doubles or a trailing short print/export
 * flag pick a variant of the same query. The three methods returning List<Vbjks> declare no
 * checked exception; every other method throws Exception.
 */
package com.dortavo.znfx.njz.client.service;

import com.dortavo.znfx.njz.shared.model.FxTableColumn;
import com.dortavo.znfx.xscx.shared.model.DataBjKmZf;
import com.dortavo.znfx.xscx.shared.model.DataXxBj;
import com.dortavo.znfx.xscx.shared.model.Tbj;
import com.dortavo.znfx.xscx.shared.model.Vbjks;

import eb.gwt.GWTService;
import eb.pub.ListWrap;

import java.util.List;

public interface NjzcxService extends GWTService{
	public List<Vbjks> getJsbjks(String jsId,short njh,Short zt,int xxh,int xnxq);
	/**
	 * The overloads differ in meaning, not only arity: this one takes a bjh, the next an njh plus
	 * xzb.
	 */
	public List<Vbjks> getVnjks(int xnxq, short bjh,short kmh,boolean isInCategory);
	public List<Vbjks> getVnjks(int xnxq, short njh,short kmh,boolean isInCategory,int xzb);
	/**
	 * This deprecated form takes xnxq before xxh, while the three-argument queryNjzb takes xxh
	 * first, so swapped ints still compile.
	 */
	@Deprecated
	public ListWrap[] queryNjzb(int xnxq,int xxh) throws Exception;
	public List<DataBjKmZf> queryNjzb_P(int xnxq,int xxh,short njh) throws Exception;
	public List<DataBjKmZf> queryNjzb_M(int xnxq,int xxh,short njh) throws Exception;
	public ListWrap[] queryNjzb(int xxh,int xnxq,short njh) throws Exception;
	/**
	 * Returns a raw List array, so callers must cast its elements.
	 */
	public List[] queryBjCjb(int xnxq,short bjh,short kmh,int xxh,int xzb) throws Exception;
	/**
	 * The later overloads add a min/max double range and then a short flag; bjh is a String here,
	 * not the short used by queryBjCjb.
	 */
	public ListWrap<Object[]> queryNjzbRs(int xxh,String dataType,int xnxq,String bjh) throws Exception;
	public ListWrap<Object[]> queryNjzbRs(int xxh,String dataType,int xnxq,String bjh, double min,double max) throws Exception;
	public ListWrap<Object[]> queryNjzbRs(int xxh,String dataType,int xnxq,String bjh, double min,double max,short exportOrPrint) throws Exception;
	public List[] queryGbgkjf(int xxh,int xnxq,short njh,int bjh) throws Exception;
	/**
	 * Takes the same four arguments as queryGbgkjf but returns an array of FxTableColumn lists.
	 */
	public List<FxTableColumn>[] queryGbgkjfBt(int xxh,int xnxq,short njh,int bjh) throws Exception;
	public ListWrap<Object[]> queryGbqk(int xxh,int xnxq,int njh,List<String> bjs) throws Exception;
	public ListWrap<Object[]> queryGbqk(int xxh,int xnxq,int njh,List<String> bjs,short printOrExp) throws Exception;
	/**
	 * Unlike the two overloads above, takes no njh and returns DataXxBj objects instead of
	 * Object[] rows.
	 */
	public List<DataXxBj> queryGbqk(int xxh,int xnxq,List<String> bjs,short printOrExp) throws Exception;
	public ListWrap<Object[]>[] queryLjs(int xxh,int xnxq,List<String> bjs,Double scale,Double[] vGroupCutScore) throws Exception;
	public ListWrap<Object[]>[] queryLjs(int xxh,int xnxq,List<String> bjs,Double scale,Double[] vGroupCutScore,short printOrExp) throws Exception;
	public ListWrap<Object[]>[] queryPjs(int xxh,int xnxq,List<String> bjs,double old_bj_avg_min,double old_bj_avg_max) throws Exception;
	public ListWrap<Object[]>[] queryPjs(int xxh,int xnxq,List<String> bjs,double old_bj_avg_min,double old_bj_avg_max,short printOrExp) throws Exception;
	public ListWrap<Object[]> queryCjc(int xxh,int xnxq,String kmh,String bjlx,List<String> bjhs,int scoretype, int groupcount) throws Exception;
	public ListWrap<Object[]> queryCjc(int xxh,int xnxq,String kmh,String bjlx,List<String> bjhs,int scoretype, int groupcount,short printOrExp) throws Exception;
	public ListWrap<Object[]> queryCjc(int xxh,int xnxq,List<String> bjs) throws Exception;
	public ListWrap<Object[]> queryCjc(int xxh,int xnxq,List<String> bjs,int scoretype, int groupcount) throws Exception;
	/**
	 * xnxq is a short here, while every other method takes it as an int.
	 */
	public ListWrap<Object[]> queryFzfx(int xxh,short njh,short xnxq,List<Vbjks> vkms) throws Exception;
	public ListWrap<Object[]> queryYfsl(int xxh,int xnxq,List<String> classez,List<Tbj> bjs,int groupcount) throws Exception;
	public ListWrap<Object[]> queryYfsl(int xxh,int xnxq,List<String> classez,List<Tbj> bjs,int groupcount, double cut1Y,double cut1O,double cut1A ) throws Exception;
	public String doExpExcelKscj(int xxh,int xnxq,short njh,int ksh,ListWrap<Tbj> bjs,String filename) throws Exception;
}
