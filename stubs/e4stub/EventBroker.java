// Stand-in for the e4 workbench runtime's event broker, which needs OSGi: it delivers events to
// subscribed EventHandlers and, as e4 does, to the @UIEventTopic methods of registered objects.
package e4stub;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class EventBroker implements IEventBroker {

	private record Target(String topic, Object object, Method method) {
	}

	private final Display display;
	private final List<Target> targets = new CopyOnWriteArrayList<>();
	private final List<Map.Entry<String, EventHandler>> handlers = new CopyOnWriteArrayList<>();

	public EventBroker(Display display) {
		this.display = display;
	}

	/**
	 * Delivers the topics of the object's @UIEventTopic methods to it from now on.
	 */
	public void register(Object object) {
		Set<String> seen = new HashSet<>();
		for(Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
			for(Method method : type.getDeclaredMethods()) {
				UIEventTopic topic = method.getParameterCount() == 1 ? method.getParameters()[0].getAnnotation(UIEventTopic.class) : null;
				if(topic != null && seen.add(method.getName() + method.getParameterTypes()[0].getName())) {
					method.setAccessible(true);
					targets.add(new Target(topic.value(), object, method));
				}
			}
		}
	}

	/**
	 * Delivers later, on the UI thread.
	 */
	@Override
	public boolean post(String topic, Object data) {
		if(display.isDisposed())
			return false;
		display.asyncExec(() -> deliver(topic, data));
		return true;
	}

	private void deliver(String topic, Object data) {
		for(Target target : targets) {
			if(target.topic.equals(topic) && target.method.getParameterTypes()[0].isInstance(data)) {
				try {
					target.method.invoke(target.object, data);
				} catch (ReflectiveOperationException e) {
					e.printStackTrace();
				}
			}
		}
		Map<String, Object> properties = new HashMap<>();
		properties.put(DATA, data);
		for(Map.Entry<String, EventHandler> handler : handlers) {
			String pattern = handler.getKey();
			if(pattern.equals(topic) || pattern.endsWith("*") && topic.startsWith(pattern.substring(0, pattern.length() - 1)))
				handler.getValue().handleEvent(new Event(topic, properties));
		}
	}

	/**
	 * The filter and headerEventsOnly are not applied. The model service subscribes here.
	 */
	@Override
	public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headerEventsOnly) {
		return handlers.add(Map.entry(topic, eventHandler));
	}

	// Nothing in this module calls the members below.

	@Override
	public boolean send(String topic, Object data) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean subscribe(String topic, EventHandler eventHandler) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean unsubscribe(EventHandler eventHandler) {
		throw new UnsupportedOperationException();
	}
}
