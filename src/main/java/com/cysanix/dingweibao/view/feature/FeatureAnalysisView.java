package com.cysanix.dingweibao.view.feature;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.model.ModelInfo;

/**
 * The Analysis tab: the current device's model as the model table describes it, with its notice,
 * its advantages and its disadvantages. The table is brought from the server each time the tab is
 * built, and what this phone keeps shows meanwhile.
 */
public class FeatureAnalysisView {
	private MainApp mContext = null;
	private TextView mModelTextView = null;
	private TextView mNoticeTextView = null;
	private TextView mAdvantageTextView = null;
	private TextView mDisadvantageTextView = null;
	private Handler mHandler = new Handler();

	public FeatureAnalysisView(MainApp context, View view) {
		mContext = context;
		mModelTextView = (TextView) view.findViewById(R.id.id_model);
		mNoticeTextView = (TextView) view.findViewById(R.id.id_notice);
		mAdvantageTextView = (TextView) view.findViewById(R.id.id_advantage);
		mDisadvantageTextView = (TextView) view.findViewById(R.id.id_disadvantage);
		showModel();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mContext.mDataBaseManager.updateModelTBLFromServer(true)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showModel();
						}
					});
				}
			}
		}).start();
	}

	private void showModel() {
		DeviceInfo deviceInfo = mContext.mDeviceManager.getDeviceInfo();
		ModelInfo modelInfo = (deviceInfo == null) ? null
				: mContext.mModelManager.getModelInfoByModelIndex(deviceInfo.getModelIndex());
		if (modelInfo == null) {
			mModelTextView.setText(R.string.analysis_unknown);
			return;
		}
		mModelTextView.setText(mContext.getString(R.string.analysis_model, modelInfo.getManufacturer(),
				modelInfo.getModel()));
		mNoticeTextView.setText(modelInfo.getNotice());
		mAdvantageTextView.setText(mContext.getString(R.string.analysis_advantage, modelInfo.getAdvantage()));
		mDisadvantageTextView.setText(mContext.getString(R.string.analysis_disadvantage,
				modelInfo.getDisadvantage()));
	}
}
