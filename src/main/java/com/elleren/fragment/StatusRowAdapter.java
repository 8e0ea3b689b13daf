/*
 * Builds the status page rows, one per StatusRow value in enum order, each with a heading and a
 * detail line read live from the current project, ECU config and connection. getView inflates a
 * fresh row on every call and fills it only while an ECU config is loaded. The INI errors row can
 * show a button that opens the parse-problem dialog.
 */
package com.elleren.fragment;

import android.content.Context;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.comms.link.CommsSettings;
import com.elleren.ecu.EcuConfig;
import com.elleren.parser.EcuFirmwareType;
import com.elleren.project.persisted.Project;

final class StatusRowAdapter extends BaseAdapter {
    final StatusPageFragment fragment;


    StatusRowAdapter(StatusPageFragment statusPageFragment) {
        super();
        fragment = statusPageFragment;
    }

    @Override
    public final int getCount() {
        // The StatusRow enum fixes the row count, and row n maps to StatusRow.values()[n].
        return StatusRow.values().length;
    }

    @Override
    public final Object getItem(int position) {
        // Items and ids are not used, because getView finds the row type from the position.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused. Every call inflates a new row, so the further-info button
        // starts from the layout's default each time.
        View row = inflater.inflate(R.layout.status_page_row, parent, false);

        TextView heading = (TextView) row.findViewById(R.id.heading);
        TextView detail = (TextView) row.findViewById(R.id.detail);

        EcuConfig ecuConfig = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition();

        // With no ECU config loaded, each row is returned without its text being set.
        if (ecuConfig != null) {
            switch (StatusRow.values()[position]) {
                case PROJECT: {
                    heading.setText(R.string.current_project);

                    Project project = ElleRenApplication.getCurrentProject();

                    // Falls back to the no_project text when either the project or its name is
                    // null.
                    if (project != null && project.getName() != null) {
                        detail.setText(project.getName());
                    } else {
                        detail.setText(R.string.no_project);
                    }

                    break;
                }

                case ECU_SIGNATURE: {
                    heading.setText(R.string.ecu_signature);

                    // This row shows the project's stored signature, while ECU_VERSION below shows
                    // the signature from the loaded ECU config.
                    if (ElleRenApplication.getCurrentProject().getSignature() != null) {
                        detail.setText(ElleRenApplication.getCurrentProject().getSignature());
                    } else {
                        detail.setText(R.string.none_yet);
                    }

                    break;
                }

                case ECU_VERSION: {
                    heading.setText(R.string.ecu_version);

                    if (ecuConfig.getEcuSignature() != null) {
                        detail.setText(ecuConfig.getEcuSignature());
                    } else {
                        detail.setText(R.string.none_yet);
                    }

                    break;
                }

                case LOADED_INI_FILE: {
                    heading.setText(R.string.loaded_ini_file);

                    if (ElleRenApplication.getCurrentProject().getMatchedDefinitionFileName() != null) {
                        detail.setText(ElleRenApplication.getCurrentProject().getMatchedDefinitionFileName());
                    } else {
                        detail.setText(R.string.none_yet);
                    }

                    break;
                }

                case INI_ERRORS:
                    heading.setText(R.string.ini_errors);

                    if (ecuConfig != null) {
                        // The size of getProblems() is shown as the error count. The further-info
                        // button appears only when it is above zero.
                        int errorCount = ecuConfig.getProblems().size();

                        // getQuantityString both picks the plural form for the count and inserts
                        // the count, so 1 gives the singular text and 3 the plural.
                        detail.setText(fragment.getResources().getQuantityString(R.plurals.num_errors, errorCount, errorCount));

                        if (errorCount > 0) {
                            Button furtherInfoButton = (Button) row.findViewById(R.id.futherInfo);
                            furtherInfoButton.setVisibility(View.VISIBLE);
                            // The listener gets this adapter so the dialog can reach the
                            // fragment's activity.
                            furtherInfoButton.setOnClickListener(new ErrorDetailsListener(this));
                        }
                    }
                    break;

                case CONNECTION_STATUS: {
                    heading.setText(R.string.connection_status);

                    String statusText = fragment.connection.getStatusText();

                    // The connection's "See Status Page" text is dropped here, leaving an empty
                    // status.
                    if (statusText.equals("See Status Page")) {
                        statusText = "";
                    }

                    String errorMessage = "";

                    // Without a definition, red text is appended. It is the comms-problem text
                    // while the firmware type is UNKNOWN, and otherwise a request to add an .ini
                    // file to the elleRen/ini folder on external storage.
                    if (!fragment.connection.hasDefinition()) {
                        String lineBreak = "";

                        // The br tag is added only after non-empty status text, so an empty status
                        // gives just the red message with no leading break.
                        if (!statusText.equals("")) {
                            lineBreak += "<br />";
                        }

                        if (ElleRenApplication.getCurrentProject().getECUSpecifics().getMajorECUVersion() == EcuFirmwareType.UNKNOWN) {
                            errorMessage = lineBreak
                                    + "<font color='#EE0000'>"
                                    + fragment.getText(R.string.comms_problems)
                                    + "</font>";
                        } else {
                            errorMessage = lineBreak
                                    + "<font color='#EE0000'>"
                                    + "A suitable .ini file isn't currently bundled with ElleRen for your ECU firmware version. Please add one to the "
                                    + Environment.getExternalStoragePublicDirectory("")
                                    + "/elleRen/ini/ folder."
                                    + "</font>";
                        }
                    }

                    // Html.fromHtml turns the font and br tags into styled text.
                    detail.setText(Html.fromHtml(statusText + errorMessage));

                    break;
                }

                case AVERAGE_POLL_RATE: {
                    heading.setText(R.string.average_poll_rate);
                    detail.setText(ElleRenApplication.getConnection().getAveragePollRate());
                    break;
                }

                case USB_STATUS: {
                    heading.setText(R.string.usb_status);

                    // USB is checked in order: no host support, then no device connected, then
                    // connected.
                    if (!CommsSettings.INSTANCE.hasUsbHost()) {
                        detail.setText(R.string.usb_not_supported);
                    } else if (!CommsSettings.INSTANCE.isUsbAvailable()) {
                        detail.setText(R.string.usb_not_connected);
                    } else {
                        detail.setText(R.string.usb_connected);
                    }

                    break;
                }

                case RECONNECTS:
                    heading.setText(R.string.reconnects);
                    // The reconnect count is shown as a plain number.
                    detail.setText(Integer.toString(ElleRenApplication.getConnection().getReconnectCount()));
                    break;

                // SPACER rows are left blank, giving a gap in the list.
                case SPACER:
                    heading.setText("");
                    detail.setText("");
                    break;

                default:
                    break;
            }
        }

        return row;
    }

}
