package com.brametix.core.web;

import com.brametix.entity.AMEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands entities to the web view: each is kept under a new id that goes into the page's URL.
 */
public class WebBridge {

	private static final AtomicLong lastId = new AtomicLong();
	private static final Map<Long, AMEntity> entities = new ConcurrentHashMap<>();

	public static long setParamEntity(AMEntity entity) {
		long id = lastId.incrementAndGet();
		entities.put(id, entity);
		return id;
	}

	public static AMEntity getParamEntity(long id) {
		return entities.get(id);
	}
}
