// Stand-in for the maker's com.e1c.g5.i18n.LocalizableFactory: each message method returns its @RuString text
// with {0}, {1}... replaced by its arguments.
package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;

public final class LocalizableFactory {

	private LocalizableFactory() {
		// Static use only
	}

	public static <T> T create(final Class<T> messages) {
		return messages.cast(Proxy.newProxyInstance(messages.getClassLoader(), new Class<?>[] { messages },
				(proxy, method, args) -> {
					var text = method.getAnnotation(RuString.class).value();
					for (var i = 0; args != null && i < args.length; i++) {
						text = text.replace("{" + i + "}", String.valueOf(args[i]));
					}
					return text;
				}));
	}
}
