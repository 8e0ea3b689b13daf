/*
 * Base class for tuning forms. It holds the controller, the ECU definition, and the view and
 * Channel last clicked, and it wires item views to listeners. Edited values come back through
 * applyValue, which writes into the Channel tagged on valueView. Enum parameter spinners report to
 * onItemSelected, which checks squirts-per-cycle choices against cylinder count and alternation
 * before sending and scheduling a burn. Every spinner listener here skips its first callback using
 * the shared initializedViews set, and applyCommandButtons replays bound command buttons by mode.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.adapter.ValidItemAdapter;
import com.elleren.controls.ChannelSelector;
import com.elleren.controls.CommandButton;
import com.elleren.controls.SettingSelector;
import com.elleren.ecu.EcuConfig;
import com.elleren.channel.Channel;
import com.elleren.channel.EnumChannel;
import com.elleren.channel.EnumParameter;
import com.elleren.channel.NumericChannel;
import com.elleren.channel.PagedChannel;
import com.elleren.channel.Scalar;
import com.elleren.tuningui.TuningController;
import com.elleren.util.ListUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The form itself is the listener that bindSpinner installs on Channel spinners.
 */
public abstract class TuningFormBase implements AdapterView.OnItemSelectedListener {

	private static final String logTag = TuningFormBase.class.getName();

	/**
	 * The controller.
	 */
	TuningController host;

	/**
	 * The currently configured ECU definition. Forms use this as the source of
	 * all ECU constants.
	 */
	EcuConfig ecuDefinition;

	/**
	 * Spinners that have already delivered their first selection callback. add returns true only
	 * the first time, which the listeners use to skip the setup callback; removing a spinner from
	 * the set re-arms that skip.
	 */
	final HashSet<View> initializedViews = new HashSet<View>();

	/**
	 * Null until the first bindCommandButton call. Keeps binding order, which applyCommandButtons
	 * follows.
	 */
	private ArrayList<CommandButton> commandButtons;

	/**
	 * The view last clicked by the user.
	 */
	protected TextView valueView;

	/**
	 * The field bound to {@link #valueView}.
	 */
	protected Channel field;

	/**
	 * Initializes the form with the provided parameters.
	 * 
	 * @param host
	 * @param container
	 * @param context
	 * @param page
	 */
	public void initForm(TuningController host,
	        ViewGroup container, final Context context, EcuConfig ecuDefinition,
			String page) {
		// Only the ECU definition is stored here; subclasses set host themselves.
		this.ecuDefinition = ecuDefinition;
	}


	/**
	 * Called then a value of a field should be applied to the underlying ECU.
	 * 
	 * @param value
	 *            the string representation of the value.
	 */
	public void applyValue(final String value) {
		// field only chooses the branch. The value goes to the Channel tagged on valueView, which
		// FieldClickListener takes from the same tag.
		if (field instanceof Scalar) {
			TextView view = this.valueView;
			Scalar f = (Scalar) view.getTag();
			if (f != null) {
				try {
					// The default-locale number format parses the leading number, so "12abc" gives
					// 12. Text with no leading number throws ParseException, which leaves
					// everything unchanged.
					f.setValueAt(0,DecimalFormat.getInstance().parse(value).floatValue());
					view.setText(f.formatValue());
					host.sendValue(f);
					// The page is marked dirty here, not scheduled for burning as spinner changes
					// are.
					host.markPageDirty(f.getPage());
				} catch (ParseException e) {
					// user entered something weird chief
				}

			}
		} else if (field instanceof NumericChannel) {
			TextView view = this.valueView;
			NumericChannel f = (NumericChannel) view.getTag();
			if (f != null) {
				try {
					// The int cast truncates, so "3.9" stores 3. This branch only updates the view
					// and sends nothing to the controller.
					f.setValue((int)DecimalFormat.getInstance().parse(value).floatValue());
					view.setText(f.formatValue());

				} catch (ParseException e) {
					// user entered something weird chief
				}

			}
		}
	}

	/**
	 * Every row bound here shares the single FieldClickListener.
	 */
	public final void bindClick(View field) {
		field.setOnClickListener(fieldClickListener);
	}

	public final void bindSpinner(View container, final Context context) {
		Spinner spinner = (Spinner) container.findViewById(R.id.tuning_ui_spinner);
		final Channel f = (Channel) spinner.getTag();
		ValidItemAdapter adapter;
		// A paged channel is treated as an EnumParameter and any other channel as an EnumChannel;
		// a tag of any other type fails the cast.
		if (f instanceof PagedChannel) {
			adapter = new ValidItemAdapter(context,
					R.layout.tuning_spinner_item, ((EnumParameter)f).getItemLabels(),
					((EnumParameter)f).getBaseValue());
		} else {
			adapter = new ValidItemAdapter(context,
					R.layout.tuning_spinner_item, ((EnumChannel)f).getItemLabels(),
					((EnumChannel)f).getBase());
		}
		adapter.resetDropDownResource();
		spinner.setAdapter(adapter);

		// Find value of spinner.
		if (f.name.startsWith("ElleRen_squirts_per_cycle")) {
			String fieldPage = String.valueOf(((EnumParameter)f).getPage());
			if (f.name.equals("ElleRen_squirts_per_cycle_1")) {
				fieldPage = "1";
			} else if (f.name.equals("ElleRen_squirts_per_cycle_2")) {
				fieldPage = "2";
			}
			int cylinderCount = (int) ListUtil.getCylinderCount(ecuDefinition,
					fieldPage).getRoundedValue();
			int cps = (int) ListUtil.getDivider(ecuDefinition,
					fieldPage).getRoundedValue();
			// A zero divider counts as 1, so the division cannot fail.
			if (cps == 0) {
				cps = 1;
			}
			int curSquirtsPerCycle = cylinderCount / cps;
			int defaultIndex = ListUtil.indexOfLabel(String
					.valueOf(curSquirtsPerCycle), ((EnumParameter)f).getItemLabels(),
					((EnumParameter)f).getBaseValue());
			spinner.setSelection(defaultIndex);
		} else {
			if (f instanceof PagedChannel) {
				spinner.setSelection(adapter
						.findValidPosition((int)((EnumParameter)f).getRoundedValue()));
			} else {
				spinner.setSelection(
						adapter.findValidPosition((int)((EnumChannel)f).getValue()));
			}
		}
		// This form handles later selections; the spinner's first callback is skipped through
		// initializedViews.
		spinner.setOnItemSelectedListener(this);
		// Tapping anywhere on the row opens the spinner, but only if the spinner is enabled.
		container.setOnClickListener(new SpinnerClickListener(this, spinner));
	}

	public final void bindCommandButton(View container) {
		Button btn = (Button) container.findViewById(R.id.commandButton);
		CommandButton cb = (CommandButton) btn.getTag();
		btn.setOnClickListener(new CommandButtonListener(this, cb));
		if (commandButtons == null) {
			commandButtons = new ArrayList<CommandButton>();
		}
		commandButtons.add(cb);
	}

	public final void bindSeekBar(View container) {
		SeekBar bar = (SeekBar) container.findViewById(R.id.value);
		Scalar f = ((Scalar) bar.getTag());
		TextView valueView = (TextView) container.findViewById(R.id.seekBarValue);
		// The seek bar's tag must be a Scalar; the listener keeps it and the value text beside it
		// in step.
		bar.setOnSeekBarChangeListener(new SeekBarListener(this, f, valueView));
	}

	public final void bindPresetSpinner(View container) {
		Spinner spinner = (Spinner) container.findViewById(R.id.spinner);
		SettingSelector f = (SettingSelector) spinner.getTag();
		spinner.setOnItemSelectedListener(new PresetSelectListener(this, f));
	}

	public final void bindEnumSpinner(View container) {
		final Spinner spinner = (Spinner) container.findViewById(R.id.spinner);
		final ChannelSelector f = (ChannelSelector) spinner.getTag();
		spinner.setSelection(f.getSelectedIndex());
		spinner.setOnItemSelectedListener(new EnumSelectListener(this, f));
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		// The first callback for each spinner, reported while it is being set up, changes nothing.
		if (initializedViews.add(parent)) {
			return;
		}
		Channel f = (Channel) parent.getTag();
		String value = ((ValidItemAdapter) parent.getAdapter())
				.getItemText(position);
		// EnumChannel values change locally only: nothing is sent and no page burn is scheduled.
		if (f instanceof EnumChannel) {
			((EnumChannel)f).setValueByLabel(value);
			return;
		}
		boolean skipApplyingValueThroughController = false;
		// Any other tag is taken to be an EnumParameter.
		EnumParameter param = (EnumParameter) f;
		int currentIndex = ListUtil.indexOfValue((int) param.getRoundedValue(),
				param.getItemLabels(), param.getBaseValue());
		// If the spinner already shows the stored value, nothing is sent.
		if (parent.getSelectedItemPosition() == currentIndex) {
			Log.d(logTag, "Spinner is already at constant value, skipping");
			return;
		}
		if (param.name.startsWith("ElleRen_squirts_per_cycle")) {
			String fieldPage = Integer.toString(param.getPage());
			if (param.name.equals("ElleRen_squirts_per_cycle_1")) {
				fieldPage = "1";
			} else if (param.name.equals("ElleRen_squirts_per_cycle_2")) {
				fieldPage = "2";
			}
			// This parameter's labels must be whole numbers.
			int newSquirtsPerCycle = Integer.parseInt(value);
			Scalar divider = ListUtil.getDivider(ecuDefinition,
					fieldPage);
			int cylinderCount = (int) ListUtil.getCylinderCount(ecuDefinition,
					fieldPage).getRoundedValue();
			int alternating = (int) ListUtil.getAlternate(ecuDefinition,
					fieldPage).getRoundedValue();
			// injectorsPerBank becomes the new divider. With 8 cylinders, 4 squirts give 2 and
			// pass; with 6 cylinders, 4 squirts fail the divisor test because 6 % 4 is 2.
			int injectorsPerBank = cylinderCount / newSquirtsPerCycle;
			if ((cylinderCount % newSquirtsPerCycle) > 0) {
				host.showMessage(cylinderCount 
						+ " cylinders is not valid with " + newSquirtsPerCycle
						+ " squirts. Number of squirts should be an integer divisor of cylinder count.");
				// Don't apply the value.
				skipApplyingValueThroughController = true;
			} else if (alternating == 1
					&& (injectorsPerBank >= cylinderCount || (cylinderCount
							% (injectorsPerBank * 2)) != 0)) {
				// With alternation on, the injectors per bank must be fewer than the cylinders and
				// must split them into two equal banks. For example, 8 cylinders with 2 squirts
				// give 4, and 8 % 8 is 0, so it passes; 6 cylinders with 3 squirts give 2, and 6 %
				// 4 is 2, so it fails.
				host.showMessage("Cannot alternate this number of squirts per engine cycle with this number of cylinders.");
				// Don't apply the value.
				skipApplyingValueThroughController = true;
			}
			if (!skipApplyingValueThroughController) {
				param.setValueByLabel(value);
				// Both the label and the derived divider change. The divider is sent here, and the
				// parameter is sent after the branch.
				divider.setValueAt(0, injectorsPerBank);
				host.sendValue(divider);
			} else {
				// Restore the spinner to the previous value.
				initializedViews.remove(parent);
				// Removing the spinner from initializedViews just above makes the callback from
				// this setSelection be skipped. The restored label is cylinders over the stored
				// divider, with zero counting as 1. If no label matches, the spinner stays on the
				// rejected choice.
				int defaultIndex = (int) ListUtil.getDivider(ecuDefinition,
						fieldPage).getRoundedValue();
				if (defaultIndex == 0) {
					defaultIndex = 1;
				}
				defaultIndex = cylinderCount / defaultIndex;
				defaultIndex = ListUtil.indexOfLabel(String.valueOf(defaultIndex),
						param.getItemLabels(), param.getBaseValue());
				if (defaultIndex != -1) {
					parent.setSelection(defaultIndex);
				}
			}
		} else {
			// Some other parameter.
			param.setValueByLabel(value);
		}
		// Accepted values are sent and their page is scheduled for burning.
		if (!skipApplyingValueThroughController) {
			host.sendValue(param);
			host.schedulePageBurn(param.getPage());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Mode 1 always runs the command, mode 2 only when the button is active, and mode 3 only when
	 * it is inactive; other modes do nothing. Buttons run in binding order.
	 */
	public final void applyCommandButtons() {
		if (commandButtons != null) {
			for (CommandButton cb : commandButtons) {
				switch (cb.getMode()) {
				case 1:
	                host.executeCommand(cb.getCommand());
					break;
				case 2:
	                if (cb.isActive()) {
	                    host.executeCommand(cb.getCommand());
	                }
					break;
				case 3:
	                if (!(cb.isActive())) {
	                    host.executeCommand(cb.getCommand());
	                }
					break;
				}
			}
		}
	}

	/**
	 * A single listener serves all rows bound by bindClick, and it writes field and valueView on
	 * this form.
	 */
	private final FieldClickListener fieldClickListener = new FieldClickListener(this);

}
