/*
 * Builds and shows modal dialogs for an Android screen and reports each user choice through a
 * Notifier, usually as an Events code plus an optional value. Most instance methods create an
 * AlertDialog from the stored Context, keep it in aDialog so isShowing and closeDialog act on the
 * newest one, then show it. Their button listeners dismiss the dialog and call the notifier. Date
 * methods keep their dialog in datePicker instead. Static methods build confirm and inform dialogs
 * on an Activity's UI thread, and a static progress section drives one ProgressDialog through
 * Handler messages, refreshed every 100 ms until closed.
 */
package com.zalvolia.sfelite.utilities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.utilities.views.SignatureArea;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An instance serves one Context. Its fields hold only the newest dialog of each kind. When an
 * instance method shows a second AlertDialog, the reference is replaced without dismissing the
 * earlier dialog, so the earlier one stays on screen but can no longer be reached through
 * isShowing or closeDialog.
 */
public class DialogHelper {

    /**
     * Newest AlertDialog created by the instance methods that assign it. retryOrSave,
     * retryOrCancel and showTwoButtons keep their dialog in a local variable, and the Dialog-based
     * signature and image methods never store theirs. closeDialog and isShowing therefore cannot
     * see those dialogs.
     */
    private AlertDialog aDialog;
    private Context context;
    /**
     * Fetched once in each constructor from the Context's system services. The text-prompt methods
     * use it to hide the soft keyboard, passing the input field's window token before the dialog
     * is dismissed.
     */
    private InputMethodManager imm;
    /**
     * Newest DatePickerDialog from any of the three date methods. Each of those methods dismisses
     * it first if it is still showing, so this helper keeps at most one picker on screen at a
     * time.
     */
    private DatePickerDialog datePicker;





    /**
     * Leaves aDialog null, so isShowing returns false and closeDialog does nothing until a show
     * method assigns a dialog.
     */
    public DialogHelper(Context context) {
        this.context = context;
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Adopts a dialog built elsewhere so isShowing and closeDialog can manage it. The next show
     * method that assigns aDialog replaces it.
     */
    public DialogHelper(Context context,AlertDialog aDialog) {
        this.context = context;
        this.aDialog = aDialog;
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Null-safe: returns false before any dialog exists, and otherwise reflects the live state of
     * the newest stored dialog.
     */
    public boolean isShowing() {
        return aDialog == null ? false : aDialog.isShowing();
    }

    /**
     * The isShowing guard skips dialogs that are already closed. Only aDialog is affected;
     * datePicker, the locally held dialogs and the static progress dialog are left alone.
     */
    public void closeDialog() {
        if (aDialog != null && aDialog.isShowing()) {
            aDialog.dismiss();
        }
    }

    /**
     * A null message is turned into an empty string before it reaches the builder. The OK listener
     * body is empty because AlertDialog buttons dismiss their dialog after onClick by default. The
     * label is the literal "OK", not the R.string.ok resource used elsewhere.
     */
    public void customMessage(final String dialogMsg) {
        String msg = dialogMsg;
        msg = msg == null ? "" : msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        // setCancelable(false) ignores the back key and outside touches, so the OK button is the
        // only way the user can close this dialog.
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        aDialog = builder.create();
        aDialog.show();

    }

    /**
     * Unlike customMessage, the message is not null-guarded; title and message go to the builder
     * exactly as given.
     */
    public void customTitleMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        aDialog = builder.create();
        aDialog.show();

    }

    /**
     * The notifier is called with no arguments only when OK is pressed. Because the dialog cannot
     * be cancelled, the callback runs once per dialog. If the dialog is closed through closeDialog
     * instead, the callback never runs.
     */
    public void messageAndNotify(final Notifier notifier, final String dialogMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(dialogMsg).setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (notifier != null) {
                    notifier.notifyActivity();
                }

            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Whatever the caller wants, OK always reports Events.PROCEED and forwards the given object
     * unchanged, which may be null.
     */
    public void messageAndNotify(final Notifier notifier, final String dialogMsg, final Object object) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
        builder.setMessage(dialogMsg).setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (notifier != null) {
                    notifier.notifyActivity(Events.PROCEED, object);
                }

            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Same single-button flow, but the caller picks the Events code sent when OK is pressed.
     */
    public void messageAndNotify(final Notifier notifier, final String dialogMsg, final Events event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(dialogMsg).setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (notifier != null) {
                    notifier.notifyActivity(event);
                }

            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * YES dismisses first and then notifies with no arguments. NO only dismisses, so the caller
     * receives no signal when the user declines. Button labels are upper-cased with toUpperCase()
     * using the default locale.
     */
    public void confirmAndNotify(final Notifier notifier, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
                if (notifier != null) {
                    notifier.notifyActivity();
                }

            }
        });
        builder.setNegativeButton(context.getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                    }
                });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Like confirmAndNotify, but YES reports the caller's eventCode. NO still closes silently.
     */
    public void confirmAndNotifyEvent(final Notifier notifier, final Events eventCode, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
                if (notifier != null) {
                    notifier.notifyActivity(eventCode);
                }

            }
        });
        builder.setNegativeButton(context.getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                    }
                });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * YES reports eventCode together with the given object. NO closes without notifying.
     */
    public void confirmAndNotifyEvent(final Notifier notifier, final Events eventCode, String title, String message, Object object) {
        // Copies the parameter into a final local so the anonymous listener below can capture it.
        final Object ob = object;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
                if (notifier != null) {
                    notifier.notifyActivity(eventCode, ob);
                }

            }
        });
        builder.setNegativeButton(context.getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                    }
                });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Unlike confirmAndNotifyEvent, NO also notifies by sending Events.CANCEL, so the caller
     * learns both outcomes. YES dismisses before notifying. NO notifies before dismissing, so the
     * callback still runs while the dialog is showing.
     */
    public void confirmAndCancelEvent(final Notifier notifier, final Events eventCode, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
                if (notifier != null) {
                    notifier.notifyActivity(eventCode);
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        if (notifier != null) {
                            notifier.notifyActivity(Events.CANCEL);
                        }
                        d.dismiss();
                    }
                });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Both outcomes carry the same object: YES sends eventCode with it and NO sends Events.CANCEL
     * with it, so the caller can tell which item the answer refers to.
     */
    public void confirmAndCancelEvent(final Notifier notifier, final Events eventCode, String title, String message, Object object) {
        final Object ob = object;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
                if (notifier != null) {
                    notifier.notifyActivity(eventCode, ob);
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        if (notifier != null) {
                            notifier.notifyActivity(Events.CANCEL, ob);
                        }
                        d.dismiss();
                    }
                });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Behaves like confirmAndNotifyEvent (YES notifies, NO closes silently) and adds the platform
     * warning icon next to the title.
     */
    public void alertConfirmationEvent(final Notifier notifier, final Events eventCode, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
                if (notifier != null) {
                    notifier.notifyActivity(eventCode);
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * The row index is sent as its decimal string on both paths, so for index 3 YES sends
     * eventCode with "3" and NO sends Events.CANCEL with "3". A callback receiving either event
     * can find the row without keeping extra state.
     */
    public void confirmAndNotifyIndexDeletion(final Notifier notifier, final Events eventCode, String title, String message, final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
                if (notifier != null) {
                    notifier.notifyActivity(eventCode, Integer.toString(index));
                }

            }
        });
        builder.setNegativeButton(context.getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        if (notifier != null) {
                            notifier.notifyActivity(Events.CANCEL, Integer.toString(index));
                        }
                        d.dismiss();
                    }
                });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * The field is pre-filled with the amount as decimal text, so 25 shows as "25". The plain
     * number class limits input to digits, with no sign or decimal point. Both buttons only
     * dismiss the dialog.
     */
    public void setAmount(final Notifier notifier, int amount) {
        final EditText currentValue = new EditText(context);
        currentValue.setSingleLine();
        currentValue.setInputType(InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle("Enter Amount");
        builder.setView(currentValue);
        currentValue.setText(Integer.toString(amount));
        builder.setCancelable(false).setPositiveButton(context.getString(R.string.set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * The field is pre-filled through Double.toString, so 12.5 shows as "12.5" and 10 shows as
     * "10.0". The decimal flag lets the user type one point. Both buttons only dismiss the dialog.
     */
    public void setDiscount(final Notifier notifier, double discount) {
        final EditText currentValue = new EditText(context);
        currentValue.setSingleLine();
        currentValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle("Enter Discount Percentage");
        builder.setView(currentValue);
        currentValue.setText(Double.toString(discount));
        builder.setCancelable(false).setPositiveButton(context.getString(R.string.set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Set trims the typed text and reports Events.INPUT with it. "  abc " arrives as "abc", and a
     * blank field arrives as "". Cancel closes without notifying, so the caller keeps its old
     * value.
     */
    public void setValue(final Notifier notifier, String title, String value) {
        final EditText currentValue = new EditText(context);
        currentValue.setSingleLine();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setView(currentValue);
        currentValue.setText(value);
        builder.setCancelable(false).setPositiveButton(context.getString(R.string.set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String newValue = currentValue.getText().toString().trim();
                if (notifier != null) {
                    notifier.notifyActivity(Events.INPUT, newValue);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Same flow as setValue, but TYPE_CLASS_PHONE brings up the phone keypad. The trimmed text is
     * reported as Events.INPUT.
     */
    public void setPhonetic(final Notifier notifier, String title, String value) {
        final EditText currentValue = new EditText(context);
        currentValue.setSingleLine();
        currentValue.setInputType(InputType.TYPE_CLASS_PHONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setView(currentValue);
        currentValue.setText(value);
        builder.setCancelable(false).setPositiveButton(context.getString(R.string.set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String newValue = currentValue.getText().toString().trim();
                if (notifier != null) {
                    notifier.notifyActivity(Events.INPUT, newValue);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Combining the password variation with the text class masks the typed characters. Unlike
     * setValue, the input is not trimmed, so leading or trailing spaces are kept. ENTER sends
     * submitCd with the text, and Cancel sends Events.CANCEL with no value.
     */
    public void promptPassword(final Notifier notifier, String title, String value, final Events submitCd) {
        final EditText currentValue = new EditText(context);
        currentValue.setSingleLine();
        currentValue.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setView(currentValue);
        currentValue.setText(value);

        builder.setCancelable(false).setPositiveButton(context.getString(R.string.enter), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String input = currentValue.getText().toString();
                if (notifier != null) {
                    notifier.notifyActivity(submitCd, input);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (notifier != null) {
                    notifier.notifyActivity(Events.CANCEL);
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Same masked prompt, but the caller chooses the cancel code as well as the accept code.
     * Cancel sends its code without a value.
     */
    public void promptPassword(final Notifier notifier, String title, String value, final Events acceptCd, final Events cancelCd) {
        final EditText currentValue = new EditText(context);
        currentValue.setSingleLine();
        currentValue.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setView(currentValue);
        currentValue.setText(value);

        builder.setCancelable(false).setPositiveButton(context.getString(R.string.enter), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String input = currentValue.getText().toString();
                if (notifier != null) {
                    notifier.notifyActivity(acceptCd, input);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (notifier != null) {
                    notifier.notifyActivity(cancelCd);
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * The message is shown above the field, and the hint appears while the field is empty. The
     * EditText is placed inside a FrameLayout so that the FrameLayout.LayoutParams left margin,
     * taken from layout_margin_x2, applies inside the dialog content. The field is not pre-filled.
     */
    public void promptPassword(final Notifier notifier, String title, String message, String hint, final Events acceptCd, final Events cancelCd) {
        final EditText currentValue = new EditText(context);
        currentValue.setSingleLine();
        currentValue.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        currentValue.setHint(hint);
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.layout_margin_x2);
        currentValue.setLayoutParams(params);
        container.addView(currentValue);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(container);
        // The accept listener reads the raw, untrimmed text at click time, reports acceptCd with
        // it, then dismisses.
        DialogInterface.OnClickListener dialogListener =  (DialogInterface dialog, int id) -> {
                String input = currentValue.getText().toString();
                if (notifier != null) {
                    notifier.notifyActivity(acceptCd, input);
                }
                dialog.dismiss();
        };
        builder.setCancelable(false).setPositiveButton(context.getString(R.string.enter), dialogListener);
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), (dialog, id) -> {
            if (notifier != null) {
                notifier.notifyActivity(cancelCd);
            }
            dialog.dismiss();
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * ENTER reports acceptCd with the untrimmed text, then hides the keyboard using the field's
     * window token before dismissing. Cancel sends Events.CANCEL without hiding the keyboard.
     */
    public void promptSingleInput(final Notifier notifier, String title, String hint, final Events acceptCd) {
        final EditText inputField = new EditText(context);
        inputField.setSingleLine();
        inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        inputField.setHint(hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setView(inputField);

        builder.setCancelable(false).setPositiveButton(context.getString(R.string.enter), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String input = inputField.getText().toString();
                if (notifier != null) {
                    notifier.notifyActivity(acceptCd, input);
                }
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (notifier != null) {
                    notifier.notifyActivity(Events.CANCEL);
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    public void promptSingleInputWithMessage(final Notifier notifier, String title, String message, String hint, String positiveButtonText, final Events acceptCd) {
        // A null or whitespace-only label falls back to the literal "ENTER", so "  " becomes
        // "ENTER" while " Go " is kept with its spaces.
        if (positiveButtonText == null || positiveButtonText.trim().length() < 1) {
            positiveButtonText = "ENTER";
        }
        String buttonLbl = positiveButtonText;
        final EditText inputField = new EditText(context);
        inputField.setSingleLine();
        inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        inputField.setHint(hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setView(inputField);
        builder.setMessage(message);
        // Setting a message and a view on the same builder places the message text above the input
        // field.
        builder.setCancelable(false).setPositiveButton(buttonLbl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String input = inputField.getText().toString();
                if (notifier != null) {
                    notifier.notifyActivity(acceptCd, input);
                }
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (notifier != null) {
                    notifier.notifyActivity(Events.CANCEL);
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Same as promptSingleInputWithMessage, except the field starts with initialValue so the user
     * edits it instead of typing from scratch. The label fallback to "ENTER" applies here too.
     */
    public void promptSingleInputWithMessageAndInitialValue(final Notifier notifier, String title, String message, String hint, String positiveButtonText, String initialValue, final Events acceptCd) {
        if (positiveButtonText == null || positiveButtonText.trim().length() < 1) {
            positiveButtonText = "ENTER";
        }
        String buttonLbl = positiveButtonText;
        final EditText inputField = new EditText(context);
        inputField.setSingleLine();
        inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        inputField.setHint(hint);
        inputField.setText(initialValue);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setView(inputField);
        builder.setMessage(message);

        builder.setCancelable(false).setPositiveButton(buttonLbl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String input = inputField.getText().toString();
                if (notifier != null) {
                    notifier.notifyActivity(acceptCd, input);
                }
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (notifier != null) {
                    notifier.notifyActivity(Events.CANCEL);
                    imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Overload that takes a SpannedString message, so callers can show styled text such as bold
     * spans above the field. Otherwise it behaves like the String version.
     */
    public void promptSingleInputWithMessageAndInitialValue(final Notifier notifier, String title, SpannedString message, String hint, String positiveButtonText, String initialValue, final Events acceptCd) {
        if (positiveButtonText == null || positiveButtonText.trim().length() < 1) {
            positiveButtonText = "ENTER";
        }
        String buttonLbl = positiveButtonText;
        final EditText inputField = new EditText(context);
        inputField.setSingleLine();
        inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        inputField.setHint(hint);
        inputField.setText(initialValue);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setView(inputField);
        builder.setMessage(message);

        builder.setCancelable(false).setPositiveButton(buttonLbl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String input = inputField.getText().toString();
                if (notifier != null) {
                    notifier.notifyActivity(acceptCd, input);
                }
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (notifier != null) {
                    notifier.notifyActivity(Events.CANCEL);
                    imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Adds an InputFilter limited by allowedCharacters and maxLength. setText runs before
     * setFilters, so initialValue is never filtered and may already contain characters or a length
     * the filter would reject.
     */
    public void promptSingleInputWithMessageAndInitialValueWithValidation(final Notifier notifier, String title, SpannedString message, String hint, String positiveButtonText, String initialValue, final Events acceptCd, final String allowedCharacters, final int maxLength) {
        if (positiveButtonText == null || positiveButtonText.trim().length() < 1) {
            positiveButtonText = "ENTER";
        }
        String buttonLbl = positiveButtonText;
        // Runs for each edit and either accepts the insertion unchanged (returns null) or rejects
        // all of it (returns ""). A deletion has an empty source, so returning "" still lets
        // characters be removed.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Blocks insertions once the current text already holds maxLength characters. For
                // example, with maxLength 4, typing into "1234" is rejected, while typing "7" into
                // "123" gives "1237".
                if (dest.length() >= maxLength) {
                    return "";
                }
                // only the ones in the allowedCharacters string are accepted.
                Pattern pattern = Pattern.compile("^[" + allowedCharacters + "]+");
                // Each inserted character is tested on its own. Pasting "12a" with
                // allowedCharacters "0-9" fails at 'a', and the whole paste is dropped.
                while (start < end) {
                    if(!pattern.matcher(String.valueOf(source.charAt(start))).matches()) return "";
                    start++;
                }
                return null;
            }
        };
        final EditText inputField = new EditText(context);
        inputField.setSingleLine();
        inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        inputField.setHint(hint);
        inputField.setText(initialValue);
        inputField.setFilters(new InputFilter[] {filter});
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setView(inputField);
        builder.setMessage(message);

        builder.setCancelable(false).setPositiveButton(buttonLbl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String input = inputField.getText().toString();
                if (notifier != null) {
                    notifier.notifyActivity(acceptCd, input);
                }
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (notifier != null) {
                    notifier.notifyActivity(Events.CANCEL);
                    imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Masked variant of promptSingleInputWithMessage. Its fallback label comes from the
     * R.string.enter resource, not the literal "ENTER". ENTER reports acceptCd with the text and
     * hides the keyboard, and Cancel sends Events.CANCEL.
     */
    public void promptSingleInputPasswordWithMessage(final Notifier notifier, String title, String message, String hint, String positiveButtonText, final Events acceptCd) {
        if (positiveButtonText == null || positiveButtonText.trim().length() < 1) {
            positiveButtonText = context.getString(R.string.enter);
        }
        String buttonLbl = positiveButtonText;
        final EditText inputField = new EditText(context);
        inputField.setSingleLine();
        inputField.setHint(hint);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setView(inputField);
        builder.setMessage(message);

        builder.setCancelable(false).setPositiveButton(buttonLbl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String input = inputField.getText().toString();
                if (notifier != null) {
                    notifier.notifyActivity(acceptCd, input);
                }
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (notifier != null) {
                    notifier.notifyActivity(Events.CANCEL);
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * The enable button reports eventCode after dismissing. Cancel reports Events.CANCEL before
     * dismissing. Neither label is upper-cased, unlike most other two-button methods.
     */
    public void enableOrCancelEvent(final Notifier notifier, final Events eventCode, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.enable), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
                if (notifier != null) {
                    notifier.notifyActivity(eventCode);
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                if (notifier != null) {
                    notifier.notifyActivity(Events.CANCEL);
                }
                d.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Enable sends enableCode with the object, but cancel sends cancelCode without it. The message
     * is set on the created dialog rather than on the builder, and it is set before show.
     */
    public void promptEnableOrCancel(final Notifier notifier, String title, String message, final Events enableCode, final Events cancelCode, final Object object) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setCancelable(false).setPositiveButton(context.getString(R.string.enable).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (notifier != null) {
                    notifier.notifyActivity(enableCode, object);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (notifier != null) {
                    notifier.notifyActivity(cancelCode);
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.setMessage(message);
        aDialog.show();
    }

    /**
     * The typed text is reported as a String, not parsed, so 42 arrives as "42" and a cleared
     * field arrives as "". Cancel sends the same eventCode with "", which is identical to what Set
     * sends for a cleared field.
     */
    public void setNumericValue(final Notifier notifier, final Events eventCode, String title, int value) {
        final EditText currentValue = new EditText(context);
        currentValue.setSingleLine();
        currentValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setView(currentValue);
        currentValue.setText(Integer.toString(value));
        builder.setCancelable(false).setPositiveButton(context.getString(R.string.set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String tmpValue = currentValue.getText().toString();
                if (notifier != null) {
                    notifier.notifyActivity(eventCode, tmpValue);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (notifier != null) {
                    notifier.notifyActivity(eventCode, "");
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * There is no confirm button: tapping a row reports Events.SINGLE_CHOICE with that row's
     * label, for example items[2], and then dismisses. A checkedItem of -1 preselects nothing.
     * Because setCancelable is not called, the back key closes the dialog without notifying.
     */
    public void singleChoiceDialogByValue(final Notifier notifier, String title, final String[] items, int checkedItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (notifier != null) {
                    notifier.notifyActivity(Events.SINGLE_CHOICE, items[item]);
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Same immediate-pick behaviour, but it reports the zero-based row position as an int instead
     * of the label, and logs that position at debug level first.
     */
    public void singleChoiceDialogByIndex(final Notifier notifier, String title, final String[] items, int checkedItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (notifier != null) {
                    Log.d("ITEM123", String.valueOf(item));
                    notifier.notifyActivity(Events.SINGLE_CHOICE, item);
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * isCancelable controls both the back key and touches outside the dialog. When it is false,
     * the only way out is to pick a row, which always notifies.
     */
    public void singleChoiceDialogByIndex(final Notifier notifier, String title, final String[] items, int checkedItem,boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (notifier != null) {
                    notifier.notifyActivity(Events.SINGLE_CHOICE, item);
                }
                dialog.dismiss();
            }
        });
        aDialog = builder.create();
        aDialog.setCanceledOnTouchOutside(isCancelable);
        aDialog.setCancelable(isCancelable);
        aDialog.show();
    }

    /**
     * Uses a plain Dialog with the signature layout, which must contain signArea, btnClear,
     * btnSave, btnExit and lblTitle. Clear wipes the canvas. Save reports the event with the
     * bitmap if the area is signed, otherwise with null. Exit closes without notifying. This
     * dialog is not stored in aDialog.
     */
    public void signatureDialog(final Notifier notifier, final Events event, String title) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.signature);
        final SignatureArea signArea = (SignatureArea) dialog.findViewById(R.id.signArea);
        final Button clearButton = (Button) dialog.findViewById(R.id.btnClear);
        final Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
        final Button exitButton = (Button) dialog.findViewById(R.id.btnExit);
        TextView lblTitle = (TextView) dialog.findViewById(R.id.lblTitle);
        lblTitle.setText(title);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signArea.clearCanvas();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An unsigned save still notifies, with a null value, so the callback must accept
                // null for this event.
                if (signArea.isSigned()) {
                    if (notifier != null) {
                        notifier.notifyActivity(event, signArea.getBitmap());
                    }
                } else {
                    if (notifier != null) {
                        notifier.notifyActivity(event, null);
                    }

                }
                dialog.dismiss();

            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the bitmap in a plain Dialog with the fixed title "Activity Image". The dialog is not
     * kept in any field, so closeDialog cannot close it; the user dismisses it.
     */
    public void showImage(Bitmap bitmap) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle("Activity Image");
        dialog.setContentView(R.layout.image_dialog);
        ImageView imgvw = (ImageView) dialog.findViewById(R.id.imgvwPhoto);
        imgvw.setImageBitmap(bitmap);
        dialog.show();
    }

    /**
     * Same image dialog, but the caller supplies the title.
     */
    public void showImage(Bitmap bitmap, String title) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        dialog.setContentView(R.layout.image_dialog);
        ImageView imgvw = (ImageView) dialog.findViewById(R.id.imgvwPhoto);
        imgvw.setImageBitmap(bitmap);
        dialog.show();
    }

    public void showImageWithoutTitle(Bitmap bitmap) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must run before setContentView, otherwise Android throws. This call
        // removes the title area entirely.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_dialog);
        ImageView imgvw = (ImageView) dialog.findViewById(R.id.imgvwPhoto);
        imgvw.setImageBitmap(bitmap);
        dialog.show();
    }

    /**
     * options and events are parallel arrays: tapping row i reports events[i], so events needs at
     * least as many entries as options. Adapter-backed list dialogs dismiss on tap by default, so
     * the listener does not call dismiss.
     */
    public void singleOptions(final Notifier notifier, String title, final String options[], final Events events[]) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (notifier != null) {
                    notifier.notifyActivity(events[which]);
                }
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Row i reports Events.SINGLE_CHOICE with values[i]. For example, with options {"A","B"} and
     * values {10,20}, tapping "B" sends 20.
     */
    public void singleOptions(final Notifier notifier, String title, final String options[], final int values[]) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (notifier != null) {
                    notifier.notifyActivity(Events.SINGLE_CHOICE, values[which]);
                }
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * List form of the option picker. values.get(which) passes the boxed Integer at the tapped
     * position, so values must be at least as long as options.
     */
    public void singleOptions(final Notifier notifier, String title, final List<String> options, final List<Integer> values) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, options);
        DialogInterface.OnClickListener dialogListener = (dialog, which) -> {
            if (notifier != null) {
                notifier.notifyActivity(Events.SINGLE_CHOICE, values.get(which));
            }
        };
        builder.setAdapter(adapter, dialogListener);
        aDialog = builder.create();
        aDialog.show();

    }

    /**
     * Forwards the tapped row's event together with the MenuItem and object unchanged, so the
     * callback knows which menu entry and item started the choice.
     */
    public void singleOptions(final Notifier notifier, String title, final String options[], final Events events[], final MenuItem mItem, final Object object) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (notifier != null) {
                    notifier.notifyActivity(events[which], mItem, object);
                }
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Fixed two-row picker: row 0 reports Events.CAMERA and row 1 reports Events.GALLERY. Labels
     * come from string resources, so positions, not text, decide the event.
     */
    public void imageOptions(final Notifier notifier, String title) {
        Resources res = context.getResources();
        String options[] = new String[2];
        options[0] = res.getString(R.string.captureImage);
        options[1] = res.getString(R.string.gallery);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (notifier != null) {
                            notifier.notifyActivity(Events.CAMERA);
                        }
                        break;
                    case 1:
                        if (notifier != null) {
                            notifier.notifyActivity(Events.GALLERY);
                        }
                        break;
                }
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Same as imageOptions with a third row at position 2 that reports Events.REFRESH.
     */
    public void imageRefreshOptions(final Notifier notifier, String title) {
        Resources resources = context.getResources();
        String[] options = {resources.getString(R.string.captureImage),resources.getString(R.string.gallery),resources.getString(R.string.refresh)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case 0:
                        if (notifier != null) {
                            notifier.notifyActivity(Events.CAMERA);
                        }
                        break;
                    case 1:
                        if (notifier != null) {
                            notifier.notifyActivity(Events.GALLERY);
                        }
                        break;
                    case 2:
                        if (notifier != null) {
                            notifier.notifyActivity(Events.REFRESH);
                        }
                        break;
                }

            }

        });
        aDialog = builder.create();
        aDialog.show();

    }

    /**
     * The rows depend on the flags. With both false there are four rows: camera, gallery,
     * oneByOne, twoByTwo. With hideTwoByOne true and hideGridOptions false there are three, ending
     * with oneByOne. With hideGridOptions true only camera and gallery remain. With
     * hideGridOptions false and hideTwoByOne true, the twoByTwo row is hidden.
     */
    public void imageOptionsFace(final Notifier notifier, String title, final boolean hideGridOptions, boolean hideTwoByOne) {
        Resources res = context.getResources();
        String captureImage = res.getString(R.string.captureImage);
        ArrayList<String> options = new ArrayList<>();
        options.add(captureImage);
        String gallery = res.getString(R.string.gallery);
        options.add(gallery);
        if (!hideGridOptions && !hideTwoByOne) {
            options.add(res.getString(R.string.oneByOne));
            options.add(res.getString(R.string.twoByTwo));
        } else if (hideTwoByOne && !hideGridOptions) {
            options.add(res.getString(R.string.oneByOne));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (notifier != null) {
                            notifier.notifyActivity(Events.CAMERA);
                        }
                        break;
                    case 1:
                        if (notifier != null) {
                            notifier.notifyActivity(Events.GALLERY);
                        }
                        break;
                    default:
                        // Rows after index 1 are matched by their label rather than their
                        // position, comparing case-insensitively against the same resource
                        // strings. This keeps the events correct whichever grid rows were added.
                        String option = adapter.getItem(which);
                        if (option.equalsIgnoreCase(res.getString(R.string.oneByOne))) {
                            if (notifier != null) {
                                notifier.notifyActivity(Events.ONExONE);
                            }
                        } else if (option.equalsIgnoreCase(res.getString(R.string.twoByTwo))) {
                            if (notifier != null) {
                                notifier.notifyActivity(Events.TWOxTWO);
                            }
                        }
                        break;
                }
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Two-row picker: row 0 reports Events.PREVIEW and row 1 reports Events.DEL.
     */
    public void imageDeleteOptions(final Notifier notifier, String title) {
        Resources res = context.getResources();
        String options[] = new String[2];
        options[0] = res.getString(R.string.preview);
        options[1] = res.getString(R.string.delete);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (notifier != null) {
                            notifier.notifyActivity(Events.PREVIEW);
                        }
                        break;
                    case 1:
                        if (notifier != null) {
                            notifier.notifyActivity(Events.DEL);
                        }
                        break;
                }

            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Two-row picker: row 0 reports Events.PREVIEW and row 1 reports Events.UPDATE.
     */
    public void imageUpdateOptions(final Notifier notifier, String title) {
        Resources res = context.getResources();
        String options[] = new String[2];
        options[0] = res.getString(R.string.preview);
        options[1] = res.getString(R.string.update);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case 0:
                        if (notifier != null) {
                            notifier.notifyActivity(Events.PREVIEW);
                        }
                        break;
                    case 1:
                        if (notifier != null) {
                            notifier.notifyActivity(Events.UPDATE);
                        }
                        break;
                }
            }
        });
        aDialog = builder.create();
        aDialog.show();
    }

    /**
     * Retry reports byCode and Save reports Events.SAVE, both after dismissing. The dialog is held
     * only in the local variable alert, so isShowing and closeDialog ignore it.
     */
    public void retryOrSave(final Notifier notifier, final Events byCode, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
                if (notifier != null) {
                    notifier.notifyActivity(byCode);
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.save).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                        if (notifier != null) {
                            notifier.notifyActivity(Events.SAVE);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Retry forwards obj with byCode, but Save sends Events.SAVE without it. As in the other
     * overload, aDialog is not updated.
     */
    public void retryOrSave(final Notifier notifier, final Events byCode, String title, String message, Object obj) {
        final Object ob = obj;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
                if (notifier != null) {
                    notifier.notifyActivity(byCode, ob);
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.save).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                        if (notifier != null) {
                            notifier.notifyActivity(Events.SAVE);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Retry reports byCode and Cancel reports Events.CANCEL, both after dismissing. The dialog is
     * local, so closeDialog cannot reach it.
     */
    public void retryOrCancel(final Notifier notifier, final Events byCode, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
                if (notifier != null) {
                    notifier.notifyActivity(byCode);
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                        if (notifier != null) {
                            notifier.notifyActivity(Events.CANCEL);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clones the given Calendar so picking a date never changes the caller's object; a null
     * Calendar starts from the current time. The clone is what gets reported, so its time-of-day
     * fields carry over from the input. Pressing the picker's cancel reports nothing.
     */
    public void showDatePicker(final Notifier notifier, Calendar cal) {

        Calendar calendar;
        if (cal != null) {
            calendar = (Calendar) cal.clone();
        } else {
            calendar = Calendar.getInstance();
        }

        OnDateSetListener listener = new OnDateSetListener() {
            // Per-listener flag: after the first onDateSet, later calls are ignored, so
            // Events.DATE is sent at most once per dialog.
            private boolean called;

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                if (!called) {
                    called = true;
                    calendar.set(Calendar.YEAR, year);
                    // DatePicker and Calendar both number months from 0, so monthOfYear passes
                    // straight through. January is 0 in both.
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    if (notifier != null) {
                        notifier.notifyActivity(Events.DATE, calendar);
                    }
                }

            }
        };

        // Closes a picker that is still open from an earlier call before replacing the field, so
        // two pickers from this helper never stack.
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
        }
        datePicker = new DatePickerDialog(context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    /**
     * Same as showDatePicker, but it tries to hide the year selector. The reported Calendar still
     * carries a year, either the input's year or the one currently set on the picker.
     */
    public void showDatePickerWithoutYear(final Notifier notifier, Calendar calIn) {

        Calendar cal;
        if (calIn != null) {
            cal = (Calendar) calIn.clone();
        } else {
            cal = Calendar.getInstance();
        }
            // A final alias so the anonymous listener can capture the chosen Calendar.
            final Calendar calendar = cal;
        OnDateSetListener listener = new OnDateSetListener() {
            private boolean called;

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                if (!called) {
                    called = true;
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    if (notifier != null) {
                        notifier.notifyActivity(Events.DATE, calendar);
                    }
                }

            }
        };

        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
        }
        datePicker = new DatePickerDialog(context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Looks up the framework view id named "year" at runtime. getIdentifier returns 0 when
        // there is no such id, and the null check below then leaves the year visible. Whether it
        // is found depends on the picker style the platform uses.
        int year = context.getResources().getIdentifier("year", "id", "android");
        DatePicker date = datePicker.getDatePicker();
        View yearView = date.findViewById(year);
        if (yearView != null) {
            yearView.setVisibility(View.GONE);
        }

        datePicker.show();
    }

    /**
     * Optional bounds are passed to the DatePicker in epoch milliseconds. A null bound is skipped,
     * so either end can stay open.
     */
    public void showDatePicker(final Notifier notifier, Calendar cal, Calendar minDate, Calendar maxDate) {

        Calendar calendar;
        if (cal != null) {
            calendar = (Calendar) cal.clone();
        } else {
            calendar = Calendar.getInstance();
        }

        OnDateSetListener listener = new OnDateSetListener() {
            private boolean called;

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                if (!called) {
                    called = true;
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    if (notifier != null) {
                        notifier.notifyActivity(Events.DATE, calendar);
                    }
                }

            }
        };

        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
        }
        datePicker = new DatePickerDialog(context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) {
            datePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            datePicker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        datePicker.show();

    }

    /**
     * General two-button dialog: the caller's labels and events map to the positive and negative
     * buttons, and each button dismisses before notifying. It is not cancelable. The dialog is
     * local, so closeDialog cannot close it.
     */
    public void showTwoButtons(final Notifier notifier, String title, String message, String button1Lbl, String button2Lbl, final Events button1Event, final Events button2Event) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(button1Lbl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                d.dismiss();
                if (notifier != null) {
                    notifier.notifyActivity(button1Event);
                }
            }
        });
        builder.setNegativeButton(button2Lbl, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                        if (notifier != null) {
                            notifier.notifyActivity(button2Event);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }




    /**
     * Static listener shared by the custom dialogs and both progress styles. It returns true
     * (consumed) only for the first press of the search key, when the repeat count is 0. Every
     * other key, including repeats, returns false and reaches normal handling.
     */
    private static DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Swallow the search key
            return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
        }

    };


    /**
     * Usable from any thread: the builder is prepared on the caller's thread, and creation and
     * show run on the Activity's UI thread. Defaults fill in anything the caller leaves out. A
     * null listener becomes a dismiss-only button, and the negative button is added only when
     * hasNegative is true.
     */
    public static void showCustomDialog(final Activity activity, final String title, final String message, final String positive, final DialogInterface.OnClickListener onClickPositiveListener, final boolean hasNegative, final String negative, final OnClickListener onClickNegativeListener, final boolean cancelable) {
        final Context appContext = activity.getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);

        // A null title is replaced by the class name of the application context object. An empty
        // or blank title is not set at all, so the dialog has no title.
        if (title != null) {
            if (title.trim().length() > 0) {
                builder.setTitle(title);
            }
        } else {
            String myTitle = appContext.getClass().getSimpleName();
            builder.setTitle(myTitle);
        }

        builder.setMessage(message);
        builder.setCancelable(cancelable);

        //Block the search key while dialog active
        builder.setOnKeyListener(dialogKeyListener);

        String positiveLbl = activity.getString(R.string.yes);
        String negativeLbl = activity.getString(R.string.no);

        // Label choice, traced: positive "Send" is kept. Positive null with no negative button
        // becomes the OK string. Positive null with a negative button keeps the yes string. A
        // blank positive also keeps the yes string.
        if (positive != null) {
            if (positive.trim().length() > 0) {
                positiveLbl = positive;
            }
        } else if (!hasNegative) {
            positiveLbl = activity.getString(R.string.ok);
        }
        // A negative label is used only if it is non-blank; otherwise the no string stays.
        if (negative != null && negative.trim().length() > 0) {
            negativeLbl = negative;
        }

        if (onClickPositiveListener != null) {
            builder.setPositiveButton(positiveLbl, onClickPositiveListener);
        } else {
            builder.setPositiveButton(positiveLbl, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        if (hasNegative) {
            if (onClickNegativeListener != null) {
                builder.setNegativeButton(negativeLbl, onClickNegativeListener);
            } else {
                builder.setNegativeButton(negativeLbl, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            }
        }

        // runOnUiThread runs at once when already on the UI thread, and otherwise posts to it.
        // Either way the dialog is created on the thread that owns the Activity's windows.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    /**
     * Always shows two buttons and is never cancelable. A null label or listener falls back to the
     * defaults in showCustomDialog.
     */
    public static void confirmCustom(Activity activity, String title, String message, String positive, DialogInterface.OnClickListener onClickPositiveListener, String negative, DialogInterface.OnClickListener onClickNegativeListener) {
        DialogHelper.showCustomDialog(activity, title, message, positive, onClickPositiveListener, true, negative, onClickNegativeListener, false);
    }

    /**
     * Passing null labels yields the yes and no strings, with the caller's listeners attached.
     */
    public static void confirmCustomYesNo(Activity activity, String title, String message, DialogInterface.OnClickListener onClickPositiveListener, DialogInterface.OnClickListener onClickNegativeListener) {
        DialogHelper.confirmCustom(activity, title, message, null, onClickPositiveListener, null, onClickNegativeListener);
    }

    /**
     * The negative button is still shown with the no label, but it only dismisses.
     */
    public static void confirmCustomYes(Activity activity, String title, String message, DialogInterface.OnClickListener onClickPositiveListener) {
        DialogHelper.confirmCustom(activity, title, message, null, onClickPositiveListener, null, null);
    }

    /**
     * Single-button, non-cancelable notice. A null positive label becomes the OK string because
     * there is no negative button.
     */
    public static void informCustom(Activity activity, String title, String message, String positive, OnClickListener onClickPositiveListener) {
        DialogHelper.showCustomDialog(activity, title, message, positive, onClickPositiveListener, false, null, null, false);
    }

    /**
     * Passes a null label, so the button shows the OK string.
     */
    public static void informCustomOk(Activity activity, String title, String message, OnClickListener onClickPositiveListener) {
        DialogHelper.informCustom(activity, title, message, null, onClickPositiveListener);
    }

    /**
     * Fully defaulted notice: OK label, and a button that only dismisses.
     */
    public static void inform(Activity activity, String title, String message) {
        DialogHelper.informCustom(activity, title, message, null, null);
    }

    /**
     * The null title makes showCustomDialog use the application context's class name as the title.
     */
    public static void inform(Activity activity, String message) {
        DialogHelper.informCustom(activity, null, message, null, null);
    }


    //progress variables
    private static ProgressDialog pDialog;
    /**
     * Read by the handler at show time and on every update tick, so setProgressDialogMsg takes
     * effect within about 100 ms, but only while dialogUpdater is running. The two-argument
     * spinner never starts it.
     */
    private static String pDialogMsg;
    /**
     * Only the four-argument showBarProgressDialog assigns this. The handler applies it to bar
     * dialogs only when it is non-null.
     */
    private static String pDialogTitle;
    /**
     * Context the handler uses to build the next ProgressDialog. It is held in a static field
     * until the next show call replaces it.
     */
    private static Context pDialogContext;

    /**
     * Written by setProgressValue from any thread and copied into the bar on each update tick.
     * Show calls do not reset it, so a new bar starts from the last value set.
     */
    private static int PROGRESS_VALUE = 0;
    /**
     * Upper bound copied into a determinate bar on each update tick. The spinner overloads may set
     * it, but an indeterminate dialog ignores it.
     */
    private static int MAX_VALUE = 0;

    /**
     * These codes travel in Message.arg1, and handleMessage switches on them.
     */
    private final static int P_DIALOG_CLOSE = 2;
    private final static int P_DIALOG_SHOW_SPINNER = 0;
    private final static int P_DIALOG_SHOW_BAR = 1;
    private final static int P_DIALOG_UPDATE = 3;

    /**
     * Formats the percentage with exactly two decimals, so progress 1 of max 3 shows as 33.33%.
     * Any Exception or Error is caught and ignored, leaving the default format. It must run after
     * pDialog is assigned.
     */
    private static void setProgressPercentFormat() {
        try {
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMaximumFractionDigits(2);
            nf.setMinimumFractionDigits(2);
            pDialog.setProgressPercentFormat(nf);
        } catch (Exception e) {

        } catch (Error er) {

        }
    }

    /**
     * obtainMessage reuses a pooled Message tied to this handler. Messages are delivered in the
     * order sent, which keeps a close message ahead of the show message that follows it.
     */
    private static void sendMsgToHandler(Handler handler, int type) {
        Message msg = handler.obtainMessage();
        msg.arg1 = type;
        handler.sendMessage(msg);
    }

    /**
     * A close is queued before the show, so the handler dismisses the old dialog before building
     * the new one. No updater is started, so later message or value changes are not shown.
     */
    public static void showSpinnerProgressDialog(Context context, String message) {
        closeProgressDialog();
        pDialogContext = context;
        pDialogMsg = message;
        sendMsgToHandler(dialogHandler, P_DIALOG_SHOW_SPINNER);
    }

    /**
     * Indeterminate spinner with the update loop running. Each tick refreshes only the message,
     * because the handler skips max and progress when the dialog is indeterminate.
     */
    public static void showSpinnerProgressDialog(Context context, String message, int maxValue) {
        closeProgressDialog();
        pDialogContext = context;
        pDialogMsg = message;
        MAX_VALUE = maxValue;
        sendMsgToHandler(dialogHandler, P_DIALOG_SHOW_SPINNER);
        dialogHandler.post(dialogUpdater);
    }

    /**
     * Determinate horizontal bar. The update loop copies the message, MAX_VALUE and PROGRESS_VALUE
     * into it every 100 ms, so callers only need to call setProgressValue.
     */
    public static void showBarProgressDialog(Context context, String message, int maxValue) {
        closeProgressDialog();
        pDialogContext = context;
        pDialogMsg = message;
        MAX_VALUE = maxValue;
        sendMsgToHandler(dialogHandler, P_DIALOG_SHOW_BAR);
        dialogHandler.post(dialogUpdater);
    }

    /**
     * Same as the three-argument bar, but it also stores the title the handler applies when it
     * builds the dialog.
     */
    public static void showBarProgressDialog(Context context, String title, String message, int maxValue) {
        closeProgressDialog();
        pDialogContext = context;
        pDialogTitle = title;
        pDialogMsg = message;
        MAX_VALUE = maxValue;
        sendMsgToHandler(dialogHandler, P_DIALOG_SHOW_BAR);
        dialogHandler.post(dialogUpdater);
    }

    /**
     * Only stores the text; the next update tick displays it.
     */
    public static void setProgressDialogMsg(String msg) {
        pDialogMsg = msg;
    }

    /**
     * Only stores the value; the next update tick pushes it to a determinate bar.
     */
    public static void setProgressValue(int value) {
        PROGRESS_VALUE = value;
    }

    public static int getProgressValue() {
        return PROGRESS_VALUE;
    }

    public static int getMaxValue() {
        return MAX_VALUE;
    }

    /**
     * Removes the pending update runnable first, so the loop stops scheduling new updates. The
     * close message then queues behind any update already sent.
     */
    public static void closeProgressDialog() {
        dialogHandler.removeCallbacks(dialogUpdater);
        sendMsgToHandler(dialogHandler, P_DIALOG_CLOSE);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, and
     * it throws if that thread has none. All dialog work below runs on that thread.
     */
    private static Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
                // Dismisses only a dialog that is still showing. Any exception from dismiss is
                // printed and otherwise ignored. pDialog keeps its reference after closing.
                case P_DIALOG_CLOSE:
                    if (pDialog != null) {
                        if (pDialog.isShowing()) {
                            try {
                                pDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case P_DIALOG_SHOW_BAR:
                    // Builds a fresh determinate horizontal dialog from the stored context,
                    // message and optional title. It cannot be cancelled, and the search key is
                    // swallowed.
                    pDialog = new ProgressDialog(pDialogContext);
                    pDialog.setIndeterminate(false);//false-progressbar show 0 to max value, true-progressbar show loading effects
                    pDialog.setCancelable(false);
                    pDialog.setOnKeyListener(dialogKeyListener);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialog.setMessage(pDialogMsg);
                    setProgressPercentFormat();
                    if (pDialogTitle != null) {
                        pDialog.setTitle(pDialogTitle);
                    }
                    pDialog.show();
                    break;
                case P_DIALOG_SHOW_SPINNER:
                    // Builds a fresh indeterminate spinner. It cannot be cancelled and ignores the
                    // search key. No title or percent format is applied.
                    pDialog = new ProgressDialog(pDialogContext);
                    pDialog.setIndeterminate(true);//false-progressbar show 0 to max value, true-progressbar show loading effects
                    pDialog.setCancelable(false);
                    pDialog.setOnKeyListener(dialogKeyListener);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pDialog.setMessage(pDialogMsg);
                    pDialog.show();
                    break;
                // Always refreshes the message. Max and progress are copied only for a determinate
                // bar, because a spinner has no range.
                case P_DIALOG_UPDATE:
                    if (pDialog != null) {
                        pDialog.setMessage(pDialogMsg);
                        if (!pDialog.isIndeterminate()) {
                            pDialog.setMax(MAX_VALUE);
                            pDialog.setProgress(PROGRESS_VALUE);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Requests one update and then reschedules itself 100 ms later, giving about ten refreshes per
     * second until closeProgressDialog removes it.
     */
    private static Runnable dialogUpdater = new Runnable() {
        @Override
        public void run() {
            sendMsgToHandler(dialogHandler, P_DIALOG_UPDATE);
            dialogHandler.postDelayed(dialogUpdater, 100);
        }
    };
}
