package com.cysanix.dingweibao.control.device;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.ModelInfo;

/**
 * The supported device models, as the server's model table last brought them down.
 */
public class ModelManager {
	private MainApp mContext = null;

	public ModelManager(MainApp context) {
		mContext = context;
	}

	/**
	 * Returns null for a model that is not known
	 */
	public ModelInfo getModelInfoByModelIndex(int modelIndex) {
		ModelInfo modelInfo = new ModelInfo();
		if (mContext.mDataBaseManager.getLocalCfgDBManager().getItem(modelIndex, modelInfo)) {
			return modelInfo;
		}
		return null;
	}
}
