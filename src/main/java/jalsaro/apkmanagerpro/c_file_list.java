/*
 * Holds five parallel string lists (paths, names, sizes, types, dates) that callers fill by
 * appending and read back by index, plus a lazily created shared instance. Each set method adds
 * rather than replaces, so entry i of every list describes the same file only if callers append to
 * all lists in the same order.
 */
package jalsaro.apkmanagerpro;

import java.util.ArrayList;
import java.util.List;

public class c_file_list {
	public static c_file_list instance;
	private List<String> path = new ArrayList<String>();
	private List<String> item_size = new ArrayList<String>();
	private List<String> item_type = new ArrayList<String>();
	private List<String> item_date = new ArrayList<String>();
	private List<String> item = new ArrayList<String>();
	
	public List<String> getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path.add(path);
	}
	
	public String getItem_size(int index) {
		return item_size.get(index);
	}
	public void setItem_size(String item_size) {
		this.item_size.add(item_size);
	}
	
	public String getItem_type(int index) {
		return item_type.get(index);
	}
	public void setItem_type(String item_type) {
		this.item_type.add(item_type);
	}
	
	public String getItem_date(int index) {
		return item_date.get(index);
	}
	public void setItem_date(String item_date) {
		this.item_date.add(item_date);
	}
	
	public String getItem(int index) {
		return item.get(index);
	}
	public void setItem(String item) {
		this.item.add(item);
	}
	
	public String getvalue(int index) {
		return path.get(index);
	}
	
	/**
	 * Counts only the item list, so using it as a bound for the other getters assumes those lists
	 * received the same number of appends.
	 */
	public int get_size_iteam() {
		return item.size();
	}
	c_file_list(){}
	public static synchronized c_file_list getInstance(){
	    if(instance==null){
	      instance=new c_file_list();
	    }
	   return instance;
	  }

}
