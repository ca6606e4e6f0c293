/*
 * Holds in-memory UI state shared through one lazily created instance: loading flags, a listview
 * flag, sort and animation codes, and the set of selected row positions. Selection lives in the
 * checked map, which maps each position to itself. get_listview_id copies its values into
 * selectedlist sorted ascending, so selectedlist is a snapshot that goes stale after later
 * toggles. Nothing here is persisted.
 */
package jalsaro.apkmanagerpro;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class global1 {

	private static global1 instance = null;
	boolean loading_list;
	boolean loading;
	boolean listview;
	ArrayList<Integer> selectedlist = new ArrayList<Integer>();
	public HashMap<Integer, Integer> checked = new HashMap<Integer, Integer>();
	int animation_type;
	int sort_type;

	global1() {

	}

	public void set_loading_list(boolean loading_list) {
		this.loading_list = loading_list;

	}

	public boolean get_loading_list() {
		return loading_list;

	}

	public void set_listview(boolean listview) {
		this.listview = listview;
	}

	public boolean get_loading() {
		return this.loading;
	}

	public void set_loading(boolean loading) {
		this.loading = loading;
	}

	public boolean get_listview() {
		return this.listview;
	}

	/**
	 * Toggles a position: a present id is removed and an absent one added, so calling twice with 5
	 * leaves the selection unchanged.
	 */
	public void set_listview_id(int id) {

		if (checked.containsKey(id)) {
			checked.remove(id);
		} else {
			checked.put(id, id);

		}
	}

	public ArrayList<Integer> get_listview_id() {

		selectedlist = new ArrayList<Integer>(checked.values());
		Collections.sort(selectedlist);
		return selectedlist;
	}

	public void reset_listview_id() {

		selectedlist = new ArrayList<Integer>();
		checked = new HashMap<Integer, Integer>();
	}

	/**
	 * Replaces the selection with ids, with duplicates collapsing to one entry; selectedlist is
	 * left untouched until the next get_listview_id.
	 */
	public void setting_listview_id(ArrayList<Integer> ids) {

		Integer id;
		checked = new HashMap<Integer, Integer>();

		for (int i = 0, len = ids.size(); i < len; i++) {
			id = ids.get(i);
			checked.put(id, id);
		}
	}

	/**
	 * Selects positions 0 to count_int - 1. The map is emptied first, so containsKey is never true
	 * and each t is added; zero or a negative count leaves nothing selected.
	 */
	public void selectall_listview_id(int count_int) {
		checked = new HashMap<Integer, Integer>();
		selectedlist = new ArrayList<Integer>();
		for (int t = 0; t < count_int; t++) {

			if (checked.containsKey(t)) {
				checked.remove(t);

			} else {

				checked.put(t, t);

			}

		}
	}

	public int size_listview_id() {

		return checked.size();
	}

	public void set_sort_type(int sort_type) {
		this.sort_type = sort_type;
	}

	public int get_sort_type() {
		return sort_type;
	}

	public void set_animation_type(int animation_type) {
		this.animation_type = animation_type;
	}

	public int get_animation_type() {
		return animation_type;
	}

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized global1 getInstance() {

		if (null == instance) {
			instance = new global1();

		}
		return instance;
	}
}
