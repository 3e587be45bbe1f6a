package com.drarelix.commontres.util

/**
 * 支付宝 payV2 返回的结果表：resultStatus 为状态码（"9000" 成功，"6001" 用户取消，
 * "4000" 失败 等），result 为结果正文，memo 为说明。
 */
class PayResult(rawResult: Map<String, String?>?) {

    val resultStatus: String?
    val result: String?
    val memo: String?

    init {
        resultStatus = rawResult?.get("resultStatus")
        result = rawResult?.get("result")
        memo = rawResult?.get("memo")
    }

    override fun toString(): String =
        "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
