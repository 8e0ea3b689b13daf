/*
 * Receives the tune file chosen in the file browser. It shows the path in the field held by its
 * FilePathClickListener and writes it straight into the owning ButtonComponent's model, without
 * waiting for applyToModel.
 */
package com.elleren.dashboard.component;

import com.elleren.activity.FileSelectListener;
import com.elleren.dashboard.persistence.ButtonComponentModel;

final class TuneFileSelectionHandler implements FileSelectListener {
        final FilePathClickListener handler;

        TuneFileSelectionHandler(FilePathClickListener handler) {
            this.handler = handler;
        }

		@Override
		public void onFileSelected(String path) {
			handler.view.setText(path);
			((ButtonComponentModel)handler.owner.model).setFilePath(path);
		}
	}
