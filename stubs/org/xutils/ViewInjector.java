// Stand-in for xUtils 3 (ViewInjector), written for this project from its callers.
package org.xutils;

import android.app.Activity;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ViewInjector {
    ViewInjector() {
    }

    /**
     * Sets the layout of the nearest @ContentView, then fills the @ViewInject fields and makes the
     * @Event methods click listeners, in the activity's class and its superclasses up to the
     * framework's. Ids with no view in the layout are skipped.
     */
    public void inject(Activity activity) {
        List<Class<?>> types = new ArrayList<>();
        for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
            types.add(c);
        }
        for (Class<?> c : types) {
            ContentView layout = c.getAnnotation(ContentView.class);
            if (layout != null) {
                activity.setContentView(layout.value());
                break;
            }
        }
        try {
            for (Class<?> c : types) {
                for (Field field : c.getDeclaredFields()) {
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    View view = inject == null ? null : activity.findViewById(inject.value());
                    if (view != null) {
                        field.setAccessible(true);
                        field.set(activity, view);
                    }
                }
                for (Method method : c.getDeclaredMethods()) {
                    Event event = method.getAnnotation(Event.class);
                    if (event == null) {
                        continue;
                    }
                    method.setAccessible(true);
                    for (int id : event.value()) {
                        View view = activity.findViewById(id);
                        if (view != null) {
                            view.setOnClickListener(v -> call(method, activity, v));
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void call(Method method, Object target, View view) {
        try {
            method.invoke(target, view);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
