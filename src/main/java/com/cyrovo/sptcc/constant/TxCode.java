/*
 * Maps each journal state to the two-character code stored in tran_jnl.txcode and to a description
 * for display. CardQueryOperator.loadLog swaps a stored code for its description, and
 * LoadLogService treats PAY_OK and LOAD_MAC as a load still owed to the card.
 */
package com.cyrovo.sptcc.constant;

/**
 * The state of a journal row, the value of {@code tran_jnl.txcode}. LOAD_OK, LOAD_BACK and LOAD_CP
 * carry the codes the card's journal query gives for them.
 */
public enum TxCode {
	NONE("00", "未知状态"),
	PAY_OK("01", "支付成功"),
	LOAD_OK("02", "充值成功"),
	LOAD_BACK("03", "充值已退回"),
	LOAD_CP("04", "充值已补登"),
	LOAD_MAC("05", "写卡未完成");

	private final String code;
	private final String description;

	TxCode(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String code() {
		return code;
	}

	public String description() {
		return description;
	}
}
