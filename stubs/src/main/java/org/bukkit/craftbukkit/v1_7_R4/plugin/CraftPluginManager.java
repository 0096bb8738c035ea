// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.craftbukkit.v1_7_R4.scheduler.CraftScheduler;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Keeps the plugins' enabled state and their event handlers: registerEvents finds a listener's
 * @EventHandler methods; callEvent calls those whose parameter type accepts the event, in the
 * order they were registered.
 */
public class CraftPluginManager implements PluginManager {

	private static final class Registration {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final Class<?> eventType;

		Registration(Plugin plugin, Listener listener, Method method, Class<?> eventType) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.eventType = eventType;
		}
	}

	private final List<Registration> registrations = new ArrayList<Registration>();
	private final Set<Plugin> plugins = new LinkedHashSet<Plugin>();
	private final Set<Plugin> enabled = new LinkedHashSet<Plugin>();
	private final CraftScheduler scheduler;
	private final Logger logger;

	public CraftPluginManager(CraftScheduler scheduler, Logger logger) {
		this.scheduler = scheduler;
		this.logger = logger;
	}

	/** Adds a loaded (not yet enabled) plugin. */
	public void addPlugin(Plugin plugin) {
		plugins.add(plugin);
	}

	public List<Plugin> getPlugins() {
		return new ArrayList<Plugin>(plugins);
	}

	public boolean isPluginEnabled(Plugin plugin) {
		return enabled.contains(plugin);
	}

	/** Marks the plugin enabled and calls its onEnable; a plugin that fails there is disabled. */
	public void enablePlugin(Plugin plugin) {
		if (enabled.contains(plugin)) {
			return;
		}
		plugins.add(plugin);
		logger.info("[" + plugin.getName() + "] Enabling " + plugin.getName());
		enabled.add(plugin);
		try {
			plugin.onEnable();
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
			disablePlugin(plugin);
		}
	}

	/** Calls onDisable of an enabled plugin, then drops its handlers and tasks. */
	@Override
	public void disablePlugin(Plugin plugin) {
		if (!enabled.remove(plugin)) {
			return;
		}
		logger.info("[" + plugin.getName() + "] Disabling " + plugin.getName());
		try {
			plugin.onDisable();
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
		}
		synchronized (registrations) {
			Iterator<Registration> it = registrations.iterator();
			while (it.hasNext()) {
				if (it.next().plugin == plugin) {
					it.remove();
				}
			}
		}
		scheduler.cancelTasks(plugin);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Bukkit throws IllegalPluginAccessException in this case; this stub throws
		// IllegalStateException instead.
		if (!enabled.contains(plugin)) {
			throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
		}
		Set<Method> methods = new LinkedHashSet<Method>();
		for (Method m : listener.getClass().getMethods()) {
			methods.add(m);
		}
		for (Method m : listener.getClass().getDeclaredMethods()) {
			methods.add(m);
		}
		for (Method m : methods) {
			if (m.getAnnotation(EventHandler.class) == null) {
				continue;
			}
			Class<?>[] params = m.getParameterTypes();
			if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
				logger.severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \""
						+ m.toGenericString() + "\" in " + listener.getClass());
				continue;
			}
			m.setAccessible(true);
			synchronized (registrations) {
				registrations.add(new Registration(plugin, listener, m, params[0]));
			}
		}
	}

	@Override
	public void callEvent(Event event) {
		List<Registration> snapshot;
		synchronized (registrations) {
			snapshot = new ArrayList<Registration>(registrations);
		}
		// Unlike Bukkit, which runs handlers by their EventPriority and skips a cancelled event
		// for handlers marked ignoreCancelled, this stub runs every matching handler and ignores
		// both values of the annotation.
		for (Registration r : snapshot) {
			if (!r.eventType.isInstance(event)) {
				continue;
			}
			try {
				r.method.invoke(r.listener, event);
			} catch (InvocationTargetException e) {
				logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
						+ r.plugin.getName(), e.getCause());
			} catch (IllegalAccessException e) {
				logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
						+ r.plugin.getName(), e);
			}
		}
	}
}
