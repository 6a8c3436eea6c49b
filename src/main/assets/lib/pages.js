/* Shared code of the asset pages. Load order in a page: ../lib/jquery.min.js, ../lib/pages.js,
 * ../lib/jquery.mobile.min.js. The web clients cancel every navigation except sptcc:// links
 * (handled in Java), so the pages switch between their data-role="page" parts in place. */

/* jQuery Mobile: no ajax, no hash/history use; the page picks its first part itself (start). */
$(document).on('mobileinit', function () {
	var m = $.mobile;
	m.ajaxEnabled = false;
	m.hashListeningEnabled = false;
	m.pushStateEnabled = false;
	m.autoInitializePage = false;
	m.defaultPageTransition = 'none';
});

$('head').append('<style>' +
	'#toast{display:none;position:fixed;left:8%;right:8%;top:35%;z-index:2000;padding:1em;' +
	'background:#fff;color:#000;border:2px solid #000;text-align:center}' +
	'table{border-collapse:collapse;font-size:90%}td,th{border:1px solid #999;padding:2px 4px}' +
	'.scroll{overflow-x:auto}.msg{color:#b00}</style>');

/* Query parameters of the page URL. The Java side does not encode them. */
var Q = (function () {
	var o = {}, s = location.search.slice(1);
	if (s) $.each(s.split('&'), function (n, p) {
		var i = p.indexOf('='), k = i < 0 ? p : p.slice(0, i), v = i < 0 ? '' : p.slice(i + 1);
		try { v = decodeURIComponent(v); } catch (e) {}
		o[k] = v;
	});
	return o;
})();

var enc = encodeURIComponent;

/* Sends sptcc://COMMAND links one at a time: two in a row would cancel each other. */
var goQueue = [], goBusy = false;
function go(cmd) {
	goQueue.push(cmd);
	if (!goBusy) goNext();
}
function goNext() {
	goBusy = goQueue.length > 0;
	if (!goBusy) return;
	window.location.href = 'sptcc://' + goQueue.shift();
	setTimeout(goNext, 300);
}

/* Called by Java as showToast(text, textVisible[, textOnly]); textOnly means a plain message,
 * otherwise the text is a "processing" notice. */
function showToast(text, textVisible, textOnly) {
	var t = $('#toast');
	if (!t.length) t = $('<div id="toast"></div>').appendTo('body');
	t.text(textVisible === false ? '' : text);
	if (!textOnly) t.append($('<div>').text('请稍候…'));
	t.show();
}
function hideToast() {
	$('#toast').hide();
}

/* Shows a part (data-role="page" div) of the page. */
function changepage(id) {
	if ($.mobile && $.mobile.firstPage) {
		$.mobile.changePage(id, {changeHash: false});
	} else {
		$('[data-role=page]').hide();
		$(id).show();
	}
}

/* Starts the page on part `first` (default: the first in the file). */
function start(first) {
	if (first) $(first).parent().prepend($(first));
	if ($.mobile && $.mobile.initializePage) {
		$.mobile.initializePage();
	} else {
		$('[data-role=page]').hide().first().show();
	}
}

function say(sel, text) {
	$(sel).text(text == null ? '' : text);
}

function button(label, fn) {
	return $('<button type="button"></button>').text(label).click(fn);
}

/* Fills `sel` with a table of `rows` (arrays); `head`: column titles; `extra(row, i)`: content
 * of an added last cell. */
function table(sel, rows, head, extra) {
	var t = $('<table></table>'), tr;
	if (head) {
		tr = $('<tr>').appendTo(t);
		$.each(head, function (j, h) { tr.append($('<th>').text(h)); });
	}
	$.each(rows || [], function (i, r) {
		tr = $('<tr>').appendTo(t);
		$.each($.isArray(r) ? r : [r], function (j, c) { tr.append($('<td>').text(c == null ? '' : c)); });
		if (extra) tr.append($('<td>').append(extra(r, i)));
	});
	$(sel).empty().append($('<div class="scroll">').append(t));
}

/* Label/value table of a '|'-separated card info string. */
function fields(sel, text, labels) {
	var rows = [];
	$.each(String(text).split('|'), function (i, v) { rows.push([labels[i] || ('字段' + i), v]); });
	table(sel, rows);
}

/* The card log comes as HTML (div rows, <br />): shown as text, one line per row. */
function logText(html) {
	return String(html).replace(/<br\s*\/?>/gi, '\n').replace(/<\/div>/gi, '\n')
		.replace(/<[^>]*>/g, ' ').replace(/&nbsp;/g, ' ');
}

/* Result of a login/registration check (checkPhoneNo / NotifyPlugin callbacks). */
function phoneResult(r) {
	return r === 'success1' || r === 'success2' || r === 'registered';
}

/* Field names of a red packet (hbQuery entry). */
var HB_HEAD = ['编号', '金额(元)', '代码1', '状态', '名称', '代码2', '日期', '说明'];

/* ---------- nfcpage/index.html (mode 'jtk') and index_ht.html (mode 'htk') ---------- */
function nfcScreen(mode) {
	var ht = mode === 'htk', f = Q.nfc ? Q.nfc.split('|') : [];
	/* The same fields NFCpage takes as card id and serial (the serial is the balance field). */
	var cardId = ht ? f[4] : f[2], serial = ht ? f[9] : f[1];

	function query(cmd) {
		if (!cardId) { say('#status', '请先将卡贴近手机读卡'); return; }
		showToast('正在查询…', true);
		go(cmd + '?' + cardId + '&' + serial + '&' + mode);
	}

	window.jtkCardCheckQuery = window.htkCardCheckQuery = function () { query('cardCheckQuery'); };
	window.bcCheck = function () { query('bcCheckQuery'); };
	window.loadLog = function () {
		if (cardId) go('loadLog?' + cardId); else say('#status', '请先将卡贴近手机读卡');
	};
	window.nfcLog = function () { changepage('#page2'); go('nfcLog'); };

	/* loadNfcLog("html") for jtk, loadNfcLog([[num, amount, balance, type, term, time], ...]) for htk. */
	window.loadNfcLog = function (log) {
		if ($.isArray(log) && log.length) table('#log', log, ['序号', '金额', '余额', '类型', '终端号', '时间']);
		else if ($.isArray(log)) say('#log', '无记录');
		else $('#log').empty().append($('<div style="white-space:pre-line">').text(logText(log || '无记录')));
	};

	/* checkQueryResult(help[, [[i, cardNo, amount, otaCode, tac, orderNo, ctc], ...]]) */
	window.checkQueryResult = function (help, list) {
		hideToast();
		if (!list || !list.length) { $('#orders').empty(); say('#status, #help', '没有未完成的充值订单'); return; }
		say('#status', '');
		say('#help', help == 1 ? '提示: 以下订单已付款但未写入卡片, 可贴卡查询状态或补充交易。' : '');
		table('#orders', list, ['#', '卡号', '金额', '订单码', 'TAC', '订单号', 'ctc', '操作'], function (r) {
			return [button('查询状态', function () { go('checkJnl?' + r[0]); }),
				button('补充交易', function () { go('startOnBcRecharge?' + r[0]); }),
				button('补充交易(bc)', function () { go('startBcRecharge?' + r[0]); }),
				$('<div>').attr('id', 'jnl' + r[0])];
		});
		changepage('#page3');
	};

	/* checkJnlResult(i[, statusText]) after a checkJnl and a card tap. */
	window.checkJnlResult = function (i, desc) {
		hideToast();
		$('#layer1').hide();
		say('#jnl' + i, desc || '状态未知');
	};

	window.someError = function (code) {
		hideToast();
		say('#status, #help', '查询失败 (' + code + ')');
	};

	/* loadLogResult([[time, amount, orderNo, state], ...]): the phone's loads of this card. */
	window.loadLogResult = function (r) {
		changepage('#page3');
		if ($.isArray(r) && r.length) table('#loadlog', r, ['时间', '金额', '订单号', '状态']);
		else if ($.isArray(r)) say('#loadlog', '无记录');
		else say('#loadlog', r == null ? '无记录' : r);
	};

	$(function () {
		say('#status', '');
		if (Q.nfc) {
			fields('#card', Q.nfc, ht ?
				['城市代码', '卡类型', '卡数据1', '卡计数器', '卡号', '有效期', '持卡人类型', '发卡机构',
					'卡数据2', '余额', '字段0', '字段1', '持卡人', '详情', '状态'] :
				['日期', '余额', '卡号', '产品版本', '发卡日', '天数', '类型', '押金', '城市代码', '应用类型']);
			if (Q.msg === 'lock') say('#status', '卡片未通过认证(已锁定或不支持), 只显示基本信息');
			query('cardCheckQuery');
		} else if (Q.type === 'loading') {
			showToast('正在读卡…', true);
		} else {
			say('#status', '请将卡贴近手机读卡');
		}
		start();
	});
}

/* ---------- recharge/index.html (jtk) and index_ht.html (htk) ----------
 * Recharge treats both the same, except the start page: ?page=page1_<cardType> (jtk) or
 * ?page=page1 (htk) when a pending order only needs the card load. */
function rechargeScreen(mode) {
	var cardNo = Q.nfcCardno || '0', phone = Q.phoneNo || '0', hb = ['0000000000', '0'];
	/* payParams[2]: only 0004 (card password) is named by the Java side. */
	var TYPE = {alipayCall: '0001', UnionPayCall: '0002', yunCall: '0003', CardPwPayCall: '0004'};

	function showPhone() { say('#phone', phone === '0' ? '未登录' : phone); }

	function toLoad(text) {
		say('#loadmsg', text + ' 请将交通卡贴近手机以写卡。');
		say('#loadres', '');
		changepage('#page1');
		go('nfcOrder?' + cardNo);
	}

	/* alipayCall?cardNo&amount&type&tn&order (tn, order are filled by the Java side);
	 * CardPwPayCall adds the card password. */
	window.pay = function (cmd) {
		var amt = $('#amt').val(), pw = $('#cardpw').val();
		if (cmd === 'CardPwPayCall') {
			if (!pw) { say('#paymsg', '请输入卡密'); return; }
			amt = '0'; /* the card's value comes back in cardPwPaySuccess */
		} else if (!(amt > 0)) { say('#paymsg', '请输入充值金额'); return; }
		say('#paymsg', '已发起支付…');
		go('useHB?' + hb[0] + '&' + hb[1]);
		go(cmd + '?' + enc(cardNo) + '&' + amt + '&' + TYPE[cmd] + '&0&0' +
			(cmd === 'CardPwPayCall' ? '&' + enc(pw) : ''));
	};

	window.useHb = function (id, amt) {
		hb = [id, amt];
		say('#hbsel', id === '0000000000' ? '不使用红包' : '使用红包 ' + id + ' (' + amt + '元)');
	};

	window.hbQuery = function (list, best) {
		hideToast();
		table('#hb', list, HB_HEAD.concat(''), function (r) {
			return button('使用', function () { useHb(r[0], r[1]); });
		});
		if (best) say('#hbbest', '可用红包: ' + best[0] + ' (' + best[1] + '元)');
		if (!list.length) say('#hb', '没有红包');
	};

	window.alipaySuccess = function (r) {
		if (r[0] === '9000') toLoad('支付宝支付成功。');
		else say('#paymsg', '支付宝: ' + r[1] + ' (' + r[0] + ')');
	};

	window.unionPaySuccess = function (r) {
		if (r[0] === 'ConfirmSuccess') toLoad(r[1] + '。');
		else say('#paymsg', r[1] + (r[0] === 'paySuccess' ? ', 正在确认订单…' : ''));
	};

	window.cardPwPaySuccess = function (r) {
		if (r[0] === 'ConfirmSuccess') toLoad(r[1] + ' ' + r[2] + '元。');
		else say('#paymsg', r[1]);
	};

	/* loadSuccess([cardNo, info, orderNo, hbAmount, pendingLeft]) */
	window.loadSuccess = function (r) {
		hideToast();
		say('#loadmsg', '充值成功');
		table('#loadres', [['卡号', r[0]], ['信息', r[1]], ['订单号', r[2]], ['红包金额', r[3]],
			['剩余待补充', r[4]]]);
	};

	/* loadError([code, message]) */
	window.loadError = function (r) {
		hideToast();
		say('#loadmsg', '写卡失败: ' + r[1] + ' (' + r[0] + ')。可重新贴卡重试。');
	};

	window.getSms = function () { go('getSMS?' + $('#tel').val()); say('#loginmsg', '验证码已发送'); };
	window.checkSms = function () { go('checkSMS?1&' + $('#tel').val() + '&' + $('#code').val()); };
	window.clearPhone = function () { go('clearPhone'); phone = '0'; showPhone(); changepage('#page3'); };

	window.checkPhoneNo = function (r) {
		if (phoneResult(r)) {
			phone = $('#tel').val();
			showPhone();
			say('#loginmsg', '');
			changepage('#page2');
		} else say('#loginmsg', r);
	};

	$(function () {
		var page = Q.page || '';
		table('#card', [['卡号', Q.nfcCardno], ['余额', Q.nfcBalance], ['城市代码', Q.nfcCityCode],
			['卡类型', Q.nfcCardtype]]);
		showPhone();
		useHb('0000000000', '0');
		if (page.indexOf('page1') === 0) {
			/* a pending order (payment already made): only the card load is left */
			say('#loadmsg', '补充交易' + (page.length > 5 ? ' (卡类型 ' + page.slice(6) + ')' : '') +
				': 请将交通卡贴近手机以写卡。');
			go('nfcOrder?' + cardNo);
			start('#page1');
		} else start(phone === '0' ? '#page3' : '#page2');
	});
}

/* ---------- register/index.html (jtk) and index_ht.html (htk): Register treats both the same ---------- */
function registerScreen(mode) {
	var phone = Q.phoneNo || '0';

	function showPhone() { say('#phone', phone === '0' ? '未登录' : phone); }

	window.getSms = function () { go('getSMS?' + $('#tel').val()); say('#regmsg', '验证码已发送'); };

	/* checkSMS?1&phone&code&nfc (login); nfc: 2 = NFC phone (Register does not append it). */
	window.login = function () { go('checkSMS?1&' + $('#tel').val() + '&' + $('#code').val() + '&2'); };

	/* checkSMS?2&phone&code&_userId&_name&_sex&_idNo&_addr&_email&_zip: each detail behind a
	 * one-character prefix, which the Java side strips. */
	window.register = function () {
		var s = 'checkSMS?2&' + $('#tel').val() + '&' + $('#code').val();
		$.each(['#r_card', '#r_name', '#r_sex', '#r_id', '#r_addr', '#r_mail', '#r_zip'], function (i, id) {
			s += '&_' + enc($(id).val());
		});
		go(s);
	};

	window.checkPhoneNo = function (r) {
		if (phoneResult(r)) {
			phone = $('#tel').val();
			showPhone();
			say('#regmsg', '');
			changepage('#page1');
		} else say('#regmsg', r);
	};

	/* userinfo([userId, sex, idNo, email, addr, zip, name]) */
	window.userinfo = function (u) {
		table('#info', [['卡号', u[0]], ['性别', u[1]], ['证件号', u[2]], ['邮箱', u[3]], ['地址', u[4]],
			['邮编', u[5]], ['姓名', u[6]]]);
	};

	window.phoneLog = function () { go('phoneLoadLog?' + phone); };

	/* phoneLoadLog([[cardNo, money, state], ...]) */
	window.phoneLoadLog = function (list) {
		table('#cards', list, ['卡号', '金额', '状态', ''], function (r) {
			return button('明细', function () { go('cardLoadLog?' + r[0]); });
		});
		if (!list.length) say('#cards', '没有记录');
	};

	/* cardLoadLog([[11 fields], ...]) */
	window.cardLoadLog = function (list) {
		table('#cardlog', list, ['时间', '卡号', '类型', '金额', 'TAC', '手机', '订单号', '状态码', '信息',
			'红包', '发票']);
		if (!list.length) say('#cardlog', '没有明细');
	};

	window.hbQuery = function (list) {
		hideToast();
		table('#hb', list, HB_HEAD);
		if (!list.length) say('#hb', '没有红包');
	};

	$(function () {
		showPhone();
		start(Q.page === 'page2' || phone === '0' ? '#page2' : '#page1');
	});
}
