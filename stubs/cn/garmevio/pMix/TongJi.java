package cn.garmevio.pMix;

import java.util.HashMap;

/**
 * Stand-in for the statistics service: counts each value in a public map and logs it.
 */
public class TongJi {
	public static HashMap<String, Integer> sHttpCount = new HashMap<String, Integer>();
	public static HashMap<String, Integer> sIdCount = new HashMap<String, Integer>();

	public static void add_http_count(String url){
		Count(sHttpCount, url);
		PLog.out("TongJi", "http " + url);
	}

	public static void add_using_id_count(String id){
		Count(sIdCount, id);
		PLog.out("TongJi", "id " + id);
	}

	private static void Count(HashMap<String, Integer> map, String key){
		Integer n = map.get(key);
		map.put(key, n == null ? 1 : n + 1);
	}
}
