/*
 * Thin static wrappers that each forward to one newer platform call, covering locale lists,
 * Optional values and notification builders.
 */
package app.audio;

import android.app.Notification;
import android.os.LocaleList;

import java.util.Locale;
import java.util.Optional;

/**
 * Wrappers for newer platform APIs.
 */
public abstract class ApiCompat
{
	public static LocaleList newLocaleList(java.util.Locale[] locales)
	{
		return new LocaleList(locales);
	}

	/**
	 * An empty Optional yields null.
	 */
	public static Object unwrapOptional(Optional optional)
	{
		return optional.orElse(null);
	}

	public static Locale firstLocale(LocaleList localeList)
	{
		return localeList.get(0);
	}

	public static void setGeneratedRepliesAllowed(Notification.Action.Builder builder, boolean allow) {
		builder.setAllowGeneratedReplies(allow);
	}

	public static void clearRemoteInputHistory(Notification.Builder builder) {
		// Casting null selects the CharSequence[] overload, so the builder's reply history is set
		// to null.
		builder.setRemoteInputHistory((CharSequence[]) null);
	}
}
