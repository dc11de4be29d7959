/*
 * Groups four nested enums naming order actions, order types, notification modes and product
 * types.
 */
package com.rentario.worker.order;

public class OrderEnums {

	public enum OrderAction {
		ACCEPT, BEGIN, END, REFUSE, WORKERCANCEL, GATHERING // 接单，开始，结单，拒单，取消，收款
	}

	public enum OrderType {
		QUICK, APPOINTSERVICE, APPOINTWORKER, CANCEL// 快速抢单，预约服务，指定师傅，取消订单
	}

	public enum NotifyMode {
		SOUND_AND_SHAKE, SOUND, SHAKE, SILENT
	}

	public enum ProductType {
		ITEM, MATERIAL, RENT, ALLINCLUDE
	}

}
