// Stand-in for the workspace page script js/test-grid.js that SimpleDataGrid loads: the page's
// virtual-repeat fills the row template (tr[md-virtual-repeat] "item in dynamicItems", cells {{ item.nome }})
// with the items the page gives (window.dynamicItems).
(function () {
	function fill() {
		var tpl = document.querySelector("tr[md-virtual-repeat]");
		if (!tpl) { return setTimeout(fill, 50); }
		var items = window.dynamicItems || [];
		items.forEach(function (item) {
			var tr = tpl.cloneNode(true);
			tr.removeAttribute("md-virtual-repeat");
			tr.innerHTML = tr.innerHTML.replace(/\{\{\s*item\.(\w+)\s*\}\}/g, function (_, k) { return item[k] == null ? "" : item[k]; });
			tpl.parentNode.insertBefore(tr, tpl);
		});
		tpl.style.display = "none";
	}
	fill();
})();
