/*
 * Packs several unrelated callback roles into one class: an int kind chosen at construction and an
 * Object target whose real type depends on that kind. Each interface method casts target to the
 * type it needs: a CopyOnWriteArrayList of listeners for addListener, removeListener and
 * dispatchEvent, a SessionState for clearSession, an ErrorField for correctErrors, an EAN13Writer
 * for encode, an SppConnection for onSppStateChanged, and a login handler, menu or settings screen
 * for onItemClicked. A caller must pair the constructor with the methods it then uses; a
 * mismatched kind fails with a ClassCastException at the cast. The int-only constructor creates
 * the target itself for kinds 6, 8, 15 and 23, and the other constructors take it from the caller.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.oned.EAN13Writer;
import app.coding.DecodeException;
import app.coding.ErrorField;
import app.coding.ErrorPolynomial;
import com.google.zxing.common.BitMatrix;
import java.util.Objects;
import app.defaults.DefaultTarget;
import app.events.EventListener;
import app.events.ListenerRegistry;
import app.welsafen.ContactInfo;
import app.session.SessionCloser;
import app.session.SessionConfig;
import app.session.SessionState;
import app.settings.AppSettings;
import app.settings.SipContact;
import app.ui2.ItemSelector;

import ble.PttDevice;
import ble.SppConnection;

import com.budiyev.android.codescanner.DecodeCallback;
import com.bridavel.BridaVelSystem;
import com.bridavel.LoginActivity;
import com.bridavel.MainActivity;
import com.bridavel.R;
import com.bridavel.WalkieMainMenu;
import com.bridavel.settings.SettingsBTAccessories;
import com.bridavel.views.SIPContact;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.Writer;
import android.os.Handler;
import android.os.Looper;

import device.hardware.DeviceHelper;

import fleet.dispatch.EventTask;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MultiTypeCallback
  implements DecodeCallback, ItemSelector, ListenerRegistry, Writer
{
  /**
   * Kind chosen by the caller; onItemClicked switches on it directly, while the other methods rely
   * on target having been built for them.
   */
  public final int kind;
  /**
   * Left mutable so callers such as the text watcher can store a payload after building the object
   * with the kind-and-flag constructor.
   */
  public Object target;

  /**
   * Sets only the kind, and target stays null until the caller assigns it.
   */
  public MultiTypeCallback(int paramInt, boolean paramBoolean)
  {
    kind = paramInt;
  }

  public MultiTypeCallback(Object paramObject, int paramInt)
  {
    kind = paramInt;
    target = paramObject;
  }

  public MultiTypeCallback(SessionConfig paramSessionConfig)
  {
    kind = 18;
    // A null config throws NullPointerException here instead of failing later at a cast.
    Objects.requireNonNull(paramSessionConfig);
    target = paramSessionConfig;
  }

  /**
   * Kind 6 gets a GMT Calendar, kind 8 an empty listener list, kind 15 an empty HashSet and kind
   * 23 an EAN13Writer; every other kind gets the shared DefaultTarget.INSTANCE.
   */
  public MultiTypeCallback(int paramInt)
  {
    kind = paramInt;
    switch (paramInt)
    {
    case 6:
      target = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      return;
    case 8:
      target = new CopyOnWriteArrayList<>();
      return;
    case 15:
      target = new HashSet<>();
      return;
    case 23:
      target = new EAN13Writer();
      return;
    default:
      target = DefaultTarget.INSTANCE;
    }
  }

  /**
   * Stores only the Uri as target under kind 20; the context is not kept.
   */
  public MultiTypeCallback(Context paramContext, Uri paramUri)
  {
    kind = 20;
    target = paramUri;
  }

  /**
   * The contains check keeps the list free of duplicates, so a listener registered twice still
   * gets each event once.
   */
  public final void addListener(Object paramObject)
  {
    CopyOnWriteArrayList localCopyOnWriteArrayList = (CopyOnWriteArrayList)target;
    if (localCopyOnWriteArrayList.contains(paramObject))
      return;
    localCopyOnWriteArrayList.add(paramObject);
  }

  /**
   * Each registered closer is closed before the list is cleared, so each runs once. The session is
   * then left with the new database, no closers and no current entry.
   */
  public final void clearSession(FleetDatabase paramFleetDatabase)
  {
    SessionState localSessionState = (SessionState)target;
    localSessionState.database = paramFleetDatabase;
    Iterator localIterator = localSessionState.closers.iterator();
    while (localIterator.hasNext())
      ((SessionCloser)localIterator.next()).close();
    localSessionState.closers.clear();
    localSessionState.current = null;
  }

  // Reed-Solomon decoding: computes syndromes, runs the Euclidean algorithm and corrects paramArrayOfInt in place
  public final void correctErrors(int paramInt, int[] paramArrayOfInt)
    throws DecodeException
  {
    // The polynomial may be a trimmed copy, but corrections are written into paramArrayOfInt,
    // whose positions are counted from the end; both arrays share the same tail, so positions
    // still line up.
    int[] arrayOfInt = paramArrayOfInt;
    int i = 0;
    if (paramArrayOfInt.length == 0)
      throw new IllegalArgumentException();
    int k = paramArrayOfInt.length;
    // Leading zero coefficients are dropped so the highest term is nonzero. For example {0,0,5,7}
    // becomes {5,7}, and an all-zero input becomes {0}.
    if ((k > 1) && (paramArrayOfInt[0] == 0))
    {
      int m;
      for (m = 1; (m < k) && (paramArrayOfInt[m] == 0); m++)
      {
      }
      if (m == k)
      {
        arrayOfInt = new int[] { 0 };
      }
      else
      {
        int n = k - m;
        arrayOfInt = new int[n];
        System.arraycopy(paramArrayOfInt, m, arrayOfInt, 0, n);
      }
    }
    int[] syndromes = new int[paramInt];
    int m = 0;
    int noError = 1;
    ErrorField localErrorField;
    while (true)
    {
      localErrorField = (ErrorField)target;
      if (m >= paramInt)
        break;
      // Each syndrome is the received polynomial evaluated at the field element for power
      // generatorBase + m, using Horner's rule. Exponent 0 reduces to the constant term, and
      // exponent 1 reduces to the XOR of all coefficients, since addition in this field is XOR.
      int exponent = localErrorField.expTable[(localErrorField.generatorBase + m)];
      int value;
      if (exponent == 0)
      {
        value = arrayOfInt[(arrayOfInt.length - 1)];
      }
      else if (exponent == 1)
      {
        int length = arrayOfInt.length;
        value = 0;
        for (int n = 0; n < length; n++)
          value ^= arrayOfInt[n];
      }
      else
      {
        value = arrayOfInt[0];
        int length = arrayOfInt.length;
        for (int n = 1; n < length; n++)
          value = localErrorField.multiply(exponent, value) ^ arrayOfInt[n];
      }
      syndromes[(paramInt - 1 - m)] = value;
      if (value != 0)
        noError = 0;
      m++;
    }
    // If every syndrome is zero, the data is taken as error-free and left untouched.
    if (noError != 0)
      return;
    ErrorPolynomial rLast = new ErrorPolynomial(localErrorField, syndromes);
    // The Euclidean algorithm starts from x^paramInt and the syndrome polynomial, with the
    // higher-degree one kept as rLast.
    ErrorPolynomial r = localErrorField.buildMonomial(paramInt, 1);
    if (r.getDegree() >= rLast.getDegree())
    {
      ErrorPolynomial localSwap = r;
      r = rLast;
      rLast = localSwap;
    }
    ErrorPolynomial localZero = localErrorField.zero;
    ErrorPolynomial t = localErrorField.one;
    ErrorPolynomial tLast = localZero;
    while (true)
    {
      ErrorPolynomial localSwap = r;
      r = rLast;
      rLast = localSwap;
      // Division stops once the remainder degree falls below half the number of check symbols. For
      // example, with paramInt = 8 it stops below degree 4, which allows up to 4 corrections.
      if (rLast.getDegree() < paramInt / 2)
        break;
      if (rLast.isZero())
        throw new DecodeException("r_{i-1} was zero");
      int denominatorLeadingTerm = localErrorField.inverse(rLast.getCoefficient(rLast.getDegree()));
      ErrorPolynomial quotient = localZero;
      while ((r.getDegree() >= rLast.getDegree()) && (!r.isZero()))
      {
        int degreeDiff = r.getDegree() - rLast.getDegree();
        int scale = localErrorField.multiply(r.getCoefficient(r.getDegree()), denominatorLeadingTerm);
        quotient = quotient.addOrSubtract(localErrorField.buildMonomial(degreeDiff, scale));
        r = r.addOrSubtract(rLast.multiplyByMonomial(degreeDiff, scale));
      }
      ErrorPolynomial tNext = quotient.multiply(t).addOrSubtract(tLast);
      if (r.getDegree() >= rLast.getDegree())
        throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
      tLast = t;
      t = tNext;
    }
    // Both polynomials are scaled by the inverse of t(0) so that the error locator sigma has
    // constant term 1.
    int sigmaTildeAtZero = t.getCoefficient(0);
    if (sigmaTildeAtZero == 0)
      throw new DecodeException("sigmaTilde(0) was zero");
    int inverse = localErrorField.inverse(sigmaTildeAtZero);
    ErrorPolynomial[] arrayOfErrorPolynomial = { t.multiplyScalar(inverse), rLast.multiplyScalar(inverse) };
    ErrorPolynomial sigma = arrayOfErrorPolynomial[0];
    ErrorPolynomial omega = arrayOfErrorPolynomial[1];
    int numErrors = sigma.getDegree();
    int[] errorLocations;
    if (numErrors == 1)
    {
      // With a single error, the locator 1 + a·x has its location directly as the degree-1
      // coefficient, so no root search is needed.
      errorLocations = new int[] { sigma.getCoefficient(1) };
    }
    else
    {
      errorLocations = new int[numErrors];
      int found = 0;
      // Tries every nonzero field element as a root of sigma; each root's inverse is an error
      // location. If the roots found differ in number from sigma's degree, decoding fails.
      for (int n = 1; (n < localErrorField.size) && (found < numErrors); n++)
      {
        if (sigma.evaluateAt(n) == 0)
        {
          errorLocations[found] = localErrorField.inverse(n);
          found++;
        }
      }
      if (found != numErrors)
        throw new DecodeException("Error locator degree does not match number of roots");
    }
    int locationCount = errorLocations.length;
    int[] errorMagnitudes = new int[locationCount];
    for (int n = 0; n < locationCount; n++)
    {
      int xiInverse = localErrorField.inverse(errorLocations[n]);
      int denominator = 1;
      for (int i1 = 0; i1 < locationCount; i1++)
      {
        if (n != i1)
        {
          int term = localErrorField.multiply(errorLocations[i1], xiInverse);
          // In a field of characteristic 2, flipping the low bit of term gives 1 XOR term, that is
          // 1 − term. The product over all other locations forms the denominator of the error
          // magnitude formula.
          denominator = localErrorField.multiply(denominator, (term & 0x1) == 0 ? term | 0x1 : term & 0xFFFFFFFE);
        }
      }
      int magnitude = errorMagnitudes[n] = localErrorField.multiply(omega.evaluateAt(xiInverse), localErrorField.inverse(denominator));
      // For a nonzero generator base, the magnitude gets a further factor of the inverse location.
      if (localErrorField.generatorBase != 0)
        errorMagnitudes[n] = localErrorField.multiply(magnitude, xiInverse);
    }
    for (; i < errorLocations.length; i++)
    {
      int lastIndex = paramArrayOfInt.length - 1;
      int location = errorLocations[i];
      if (location == 0)
        throw new IllegalArgumentException();
      // The location's logarithm counts back from the last coefficient. For example, with 10
      // symbols and log 3 the corrected index is 6; a log greater than 9 yields a negative index
      // and a DecodeException.
      int position = lastIndex - localErrorField.logTable[location];
      if (position < 0)
        throw new DecodeException("Bad error location");
      paramArrayOfInt[position] ^= errorMagnitudes[i];
    }
  }

  public final BitMatrix encode(String paramString, BarcodeFormat paramBarcodeFormat, int paramInt1, int paramInt2)
  {
    // Delegates with no encoding hints.
    return encode(paramString, paramBarcodeFormat, paramInt1, paramInt2, null);
  }

  public final BitMatrix encode(String paramString, BarcodeFormat paramBarcodeFormat, int paramInt1, int paramInt2, Map paramMap)
  {
    // Only UPC-A is accepted; target must be the kind-23 EAN13Writer.
    if (paramBarcodeFormat != BarcodeFormat.UPC_A)
      throw new IllegalArgumentException("Can only encode UPC-A, but got ".concat(String.valueOf(paramBarcodeFormat)));
    // UPC-A is encoded as EAN-13 with a leading zero
    String str = "0".concat(String.valueOf(paramString));
    BarcodeFormat localBarcodeFormat = BarcodeFormat.EAN_13;
    return ((EAN13Writer)target).encode(str, localBarcodeFormat, paramInt1, paramInt2, paramMap);
  }

  public final void onDecoded(Result paramResult)
  {
    // Posts the result to the main looper as a kind-5 EventTask, so whichever thread reports a
    // scan, handling runs on the UI thread.
    new Handler(Looper.getMainLooper()).post(new EventTask(5, this, paramResult));
  }

  /**
   * Kind 1 treats target as a LoginClickHandler, kind 3 as a WalkieMainMenu, every other kind
   * as SettingsBTAccessories; paramInt indexes the list shown in the popup.
   */
  public final void onItemClicked(int paramInt)
  {
    PttDevice localPttDevice = null;
    switch (kind)
    {
    case 1:
    {
      // The chosen index is used on both userNames and userStore.primary, so the two lists must
      // hold matching entries at the same positions; the shown name goes into the text and the
      // stored item's name into the tag.
      LoginClickHandler localHandler = (LoginClickHandler)target;
      localHandler.activity.userNamePopup.dismiss();
      LoginActivity localLoginActivity = localHandler.activity;
      localLoginActivity.userNameEdit.setText((CharSequence)localLoginActivity.userNames.get(paramInt));
      localLoginActivity.userNameEdit.setTag(((SelectedItem)((java.util.ArrayList)localLoginActivity.userStore.primary).get(paramInt)).name);
      return;
    }
    case 3:
      ((WalkieMainMenu)target).menuPopup.dismiss();
      if (paramInt == WalkieMainMenu.logoutItem)
      {
        MainActivity localMainActivity = (MainActivity)((WalkieMainMenu)target).getContext();
        // The logout flag is set before logout() runs, so code reached from logout can already see
        // it.
        AppSettings.logoutRequested = true;
        localMainActivity.logout();
      }
      else if (paramInt == WalkieMainMenu.settingsItem)
      {
        ((MainActivity)((WalkieMainMenu)target).getContext()).getTabHost().setCurrentTab(3);
      }
      else if (paramInt == WalkieMainMenu.statusItem)
      {
        new StatusDialog(0).show(DeviceHelper.mainActivity.getFragmentManager(), "dialog");
      }
      else if (paramInt == WalkieMainMenu.messagesItem)
      {
        new MessagesDialog().show(DeviceHelper.mainActivity.getFragmentManager(), "dialog");
      }
      else if (paramInt == WalkieMainMenu.contactsItem)
      {
        View localPanel = MainActivity.contactsPanel;
        localPanel.setVisibility(View.VISIBLE);
        LayoutInflater localLayoutInflater = (LayoutInflater)localPanel.getContext().getSystemService("layout_inflater");
        ViewGroup localViewGroup = (LinearLayout)localPanel.findViewById(R.id.contacts_list);
        localViewGroup.removeAllViews();
        // The contact list is rebuilt from scratch: configured SIP contacts come first, each
        // wrapped in a new ContactInfo with its address stored as email, followed by fleet
        // contacts unless these are hidden.
        for (SipContact localEntry : (Vector<SipContact>)AppSettings.sipContacts)
        {
          SIPContact localSIPContact = (SIPContact)localLayoutInflater.inflate(R.layout.sip_contact, null);
          localViewGroup.addView(localSIPContact);
          UUID localUUID = localEntry.id;
          String localName = localEntry.name;
          String localAddress = localEntry.address;
          ContactInfo localContactInfo = new ContactInfo();
          localContactInfo.id = localUUID;
          localContactInfo.name = localName;
          localContactInfo.email = localAddress;
          localSIPContact.contact = localContactInfo;
          localSIPContact.nameView.setText(localName);
        }
        if (!AppSettings.hideFleetContacts)
        {
          for (ContactInfo localContactInfo : (Collection<ContactInfo>)BridaVelSystem.dataStore.contacts.values())
          {
            SIPContact localSIPContact = (SIPContact)localLayoutInflater.inflate(R.layout.sip_contact, null);
            localViewGroup.addView(localSIPContact);
            UUID localUUID = localContactInfo.id;
            // The contact is looked up again by id; if that lookup returns null, the row keeps its
            // default name text.
            ContactInfo localStored = (ContactInfo)BridaVelSystem.dataStore.contacts.get(localUUID);
            localSIPContact.contact = localStored;
            if (localStored != null)
              localSIPContact.nameView.setText(localStored.name);
          }
        }
      }
      else if (paramInt == WalkieMainMenu.exitItem)
      {
        // The system is shut down and the terminator stopped before the process kills itself,
        // since nothing runs after killProcess.
        BridaVelSystem.shutdown();
        AppTerminator.stop();
        android.os.Process.killProcess(android.os.Process.myPid());
      }
      return;
    default:
    {
      SettingsBTAccessories localSettings = (SettingsBTAccessories)target;
      localSettings.selectorPopup.dismiss();
      String localString = (String)SettingsBTAccessories.deviceNames.get(paramInt);
      // The device key is the text after the last space of the shown name. For example, "Headset
      // 00:11:22:33:44:55" gives "00:11:22:33:44:55"; a name without a space, or a key not in the
      // map, selects no device.
      int i = localString.lastIndexOf(" ");
      if (i != -1)
      {
        String localKey = localString.substring(i + 1);
        if (SettingsBTAccessories.devicesByAddress.containsKey(localKey))
          localPttDevice = (PttDevice)SettingsBTAccessories.devicesByAddress.get(localKey);
      }
      if (localPttDevice != null)
      {
        TextView localTextView = localSettings.activeField;
        // The device goes to whichever of the two fields opened the popup, and updateViews runs
        // even when no device matched.
        if (localTextView == localSettings.firstField)
          localSettings.firstDevice = localPttDevice;
        if (localTextView == localSettings.secondField)
          localSettings.secondDevice = localPttDevice;
      }
      localSettings.updateViews();
      return;
    }
    }
  }

  public final void onSppStateChanged(int paramInt)
  {
    // Only state 1 counts as connected; every other value is logged, broadcast and handled as a
    // disconnect.
    boolean bool = paramInt == 1;
    AppLog.logVerbose("BluetoothSpp", "spp ".concat(paramInt == 1 ? "connected" : "disconnected"));
    DeviceHelper.sendBroadcastAction(bool ? "sppacc.connected" : "sppacc.disconnected");
    SppConnection localSppConnection = (SppConnection)target;
    if (!bool)
      localSppConnection.disconnect();
  }

  public final void removeListener(Object paramObject)
  {
    ((CopyOnWriteArrayList)target).remove(paramObject);
  }

  public final void dispatchEvent(Object paramObject1, Object paramObject2)
  {
    try
    {
      // Iterating over a toArray snapshot means listeners added or removed during dispatch do not
      // affect this round. Null entries are skipped, and the first listener exception ends the
      // round and is logged, so later listeners miss that event.
      for (Object localObject : ((CopyOnWriteArrayList)target).toArray())
      {
        if (localObject != null)
          ((EventListener)localObject).OnEvent(paramObject1, paramObject2);
      }
    }
    catch (Exception localException)
    {
      DeviceHelper.logException(localException);
    }
  }
}
