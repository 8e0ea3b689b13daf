/*
 * Dashboard button whose look and behaviour come from its ButtonComponentModel. While the SVG
 * design is rendered, applyPaint colours the main surface element with the stored colour, and
 * applyText replaces the function text with the stored action's name. In the editor, bindView
 * fills the action, file path and colour rows from the model. A colour picked there is held in
 * mainColour until applyToModel writes it and the spinner's action back, so bindView has to run
 * first. A long press runs the stored action against the model.
 */
package com.elleren.dashboard.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.dashboard.action.DashboardAction;
import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.dialogs.ChannelsRefreshListener;
import com.elleren.dashboard.persistence.ButtonComponentModel;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.ecu.EcuConfig;
import com.elleren.status.ChannelConfig;

import java.util.List;

public final class ButtonComponent extends DashboardComponent {

	private Spinner actionSpinner;

	/**
	 * Pending colour from the editor: bindView seeds it and ColourChangeHandler updates it, and
	 * only applyToModel saves it to the model. It is package-private so the handler can write it.
	 */
	int mainColour = 0xFF5BB8DF;

	public ButtonComponent() {
	}

	public ButtonComponent(ButtonComponentModel model) throws DashboardException {
		super(model);
	}

	@Override
	public List<ChannelConfig> getDefinitions() {
		// A button has no channel definitions, and this returns null rather than an empty list.
		return null;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
    public final boolean applyPaint(String animId, int iteration, Path path, Matrix matrix, Paint paint) {
		// Only the element with this exact id is recoloured, and every id returns false.
		if (animId.equals("_animbuttonmainsurface")) {

			paint.setColor(((ButtonComponentModel)model).getMainButtonColour());
		}

			return false;
}

    @Override
    public final boolean applyText(String textIdentifier, int iteration, Matrix matrix, Paint paint, com.trevorpage.tpsvg.SVGText text, float x, float y) {
		if (textIdentifier.equals("_animfunctext")) {

			// The buffer is cleared first so the action name replaces the design's text instead of
			// being added after it.
			text.string.setLength(0); // reset
			text.string.append(((ButtonComponentModel)model).getAction().toString());
		}

		return false;
	}

	@Override
    public final boolean applyPath(String pathId, Path path, float startAngle, float sweepAngle, RectF oval) {

		return false;
	}

	@Override
	protected ComponentModelBase createModel() {
		return new ButtonComponentModel();
	}

	@Override
	public int getDefinitionCount() {

		return 0;
	}

	@Override
    public final void setDefinitions(List<? extends ChannelConfig> definitions) {

	}

	@Override
    public final String getTypeName() {

		return "svg_buttons";
	}

	@Override
    public ChannelConfig getDefinitionFor(EcuConfig config) {
		return null;
	}

	@Override
    public ComponentBase copy() {
		// Returns null if the copied model's design cannot be read.
		try {
			return new ButtonComponent(new ButtonComponentModel((ButtonComponentModel) model));
		} catch (DashboardException e) {
			return null;
		}
	}

    /**
     * Builds a sample 500 by 200 button at (250, 250) from button_1.svg, with the default blue
     * colour and the LOGGING_START action.
     */
    public static ComponentBase createDefault() {
		ButtonComponent demo = new ButtonComponent();
		demo.setResource("button_1.svg");
		demo.setPosition(250, 250);
        // setSize recomputes text bounds from the model's position, so it comes after setPosition.
        demo.setSize(500, 200, true);
        ((ButtonComponentModel)demo.getModel()).setMainButtonColour(0xFF5BB8DF);
        ((ButtonComponentModel)demo.getModel()).setAction(DashboardAction.LOGGING_START);
		return demo;
	}

	@Override
	public void bindView(ViewGroup container, Context context, ChannelsRefreshListener channelsRefreshListener) {
		container.findViewById(R.id.button_action_row).setVisibility(View.VISIBLE);

		// File path row
		container.findViewById(R.id.file_path_row).setVisibility(View.VISIBLE);
		TextView path = (TextView)container.findViewById(R.id.file_path_value);
		path.setText(((ButtonComponentModel)model).getFilePath());
		path.setOnClickListener(new FilePathClickListener(this, path));

		// Kept in a field because applyToModel reads the selection from it later.
		actionSpinner = (Spinner)container.findViewById(R.id.button_action_spinner);
        actionSpinner.setAdapter(new ArrayAdapter<DashboardAction>(context, android.R.layout.simple_list_item_1, DashboardAction.values()));
        // The adapter lists DashboardAction.values() in declaration order, so an action's ordinal
        // is its position in the spinner.
        actionSpinner.setSelection(((ButtonComponentModel)model).getAction().ordinal());

		container.findViewById(R.id.main_colour_row).setVisibility(View.VISIBLE);
		View mainColourSwatch = container.findViewById(R.id.main_colour_block);
		mainColourSwatch.setBackgroundColor(((ButtonComponentModel)model).getMainButtonColour());
        mainColourSwatch.setOnClickListener(new ColourClickListener(this, context, mainColourSwatch));
		// Seeded from the model so that applyToModel writes the unchanged colour back if the
		// picker is never used.
		mainColour = ((ButtonComponentModel)model).getMainButtonColour();
	}

	/**
	 * Must follow bindView, which is what sets actionSpinner.
	 */
	@Override
    public final void applyToModel() {

        ((ButtonComponentModel)model).setAction((DashboardAction) actionSpinner
                .getSelectedItem());
		((ButtonComponentModel)model).setMainButtonColour(mainColour);
	}

	@Override
    public final boolean runLongPressAction() {
		((ButtonComponentModel)model).getAction().execute(((ButtonComponentModel)model)); // execute action
		// Returns true to report the press as handled, where the base class returns false.
		return true;
	}
}
