// Stands in for the ERP workspace page's globals, which the library's JSNI reads through $wnd / $wnd.top.
// Every call the library makes into it is recorded in window.workspaceCalls ({name, args}) and shown in #workspace-log.

// ---- app frame: user, access rules, messages, analytics, navigation between apps ----
(function () {
	var calls = window.workspaceCalls = [];

	function record(name, args) {
		var list = Array.prototype.slice.call(args);
		calls.push({ name: name, args: list });
		var log = document.getElementById("workspace-log");
		if (log) {
			var line = document.createElement("div");
			line.className = "workspace-call";
			line.textContent = name + "(" + list.map(function (a) { return JSON.stringify(a); }).join(", ") + ")";
			log.appendChild(line);
		}
	}

	document.addEventListener("DOMContentLoaded", function () {
		var log = document.createElement("div");
		log.id = "workspace-log";
		log.style.cssText = "position:fixed;bottom:0;right:0;max-width:50%;font:11px monospace;color:#666;z-index:-1";
		document.body.appendChild(log);
		var toggle = document.createElement("span");
		toggle.id = "sidebar-toggle";
		document.body.appendChild(toggle);
	});

	// usuário logado e suas regras de acesso (Base64 de "isSup" ou das siglas separadas por ";")
	window.$uid = "0";
	window.$gid = "global-0";
	window.$ras = btoa("isSup");
	window.applicationProfile = "SankhyaW";
	// true: a página mostra a espera e os erros de conexão; false: o cliente mostra os seus
	window.workspaceMode = false;
	window.hasAppWorkspace = function () {
		return window.workspaceMode;
	};
	window.registerChangeUrlListener = false;

	var urlListeners = [];
	var token = "";
	window.History = {
		getToken: function () {
			return token;
		},
		newItem: function (newToken) {
			record("History.newItem", arguments);
			token = newToken;
			urlListeners.forEach(function (listener) {
				listener(newToken);
			});
		}
	};
	window.addUrlChangeListener = function (listener) {
		record("addUrlChangeListener", []);
		urlListeners.push(listener);
	};

	// abrir outra tela: token "app/<resourceID em Base64>[/<chave em Base64>&pk-refresh=...]"
	window.openActivity = function (appToken) {
		record("openActivity", arguments);
		var parts = appToken.split("&")[0].split("/");
		var decode = function (b64) {
			return atob(b64.replace(/-/g, "+").replace(/_/g, "/"));
		};
		window.openedApp = { token: appToken, resourceID: decode(parts[1]), pk: parts[2] ? JSON.parse(decode(parts[2])) : null };
	};
	["searchApp", "showDesktop", "registryGlobalID", "fireApplicationClick", "trackAnalyticsEvent"].forEach(function (name) {
		window[name] = function () {
			record(name, arguments);
		};
	});

	window.visuWorkspace = {
		showWaitMessage: function () {
			record("visuWorkspace.showWaitMessage", arguments);
		},
		hideWaitMessage: function () {
			record("visuWorkspace.hideWaitMessage", arguments);
		}
	};
	window.app = {
		goToLogin: function () {
			record("app.goToLogin", arguments);
		}
	};
	window.internalGetSystemTime = function () {
		return Date.now();
	};
	window.generateUniqueMessageId = function (message) {
		var hash = 0;
		for (var i = 0; i < String(message).length; i++) {
			hash = (hash * 31 + String(message).charCodeAt(i)) | 0;
		}
		return "msg" + (hash >>> 0).toString(16);
	};
	window.showErrorEnvService = function () {
		record("showErrorEnvService", arguments);
	};
})();

// ---- widgets: the server's clock (TimeInputBox's "now") and the Flex search callbacks (PesquisaFlex) ----
window.getServerTime = function () {
	return new Date();
};
window.mostrarResultadoFlex = {};

// ---- the workspace shows numbers in pt-BR (the page loads numbro's pt-BR culture before this script) ----
numbro.culture("pt-BR");
