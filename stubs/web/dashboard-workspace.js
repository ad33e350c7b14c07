// Stands in for the dashboard part of the ERP workspace page: the globals the dashboard's JSNI reads
// (ctxApplicationName, dashboardLoaded, DashboardUtil, startAgGrid, getFormatedValue, createOpenLayersMaps) and
// plain stand-ins of Google Charts (google.charts / google.visualization GeoChart), which can't be loaded here.
(function () {
	// cada dashboard é uma tela do workspace, com seu próprio nome (e assim suas próprias configurações)
	window.ctxApplicationName = window.ctxApplicationName
			|| "br.com.sankhya.dashboard.Dashboard" + ((/[?&]nuDsb=(\d+)/.exec(location.search) || [0, "1"])[1]);
	window.dashboardLoaded = function () {
		document.body.setAttribute("data-dashboard-loaded", "true");
	};

	// ---- DashboardUtil: the workspace's scope of the dashboard page (one per page) ----
	var scope = {
		agGridMap: {},
		$on: function (name, fn) {
			fn();
		}
	};
	window.DashboardUtil = {
		getScope: function () {
			return scope;
		}
	};
	window.getFormatedValue = function (value) {
		return value;
	};

	// ---- startAgGrid: an ag-Grid showing the rows the gadget hands it ----
	window.startAgGrid = function (uid, fieldsMetadata, configName, entityName) {
		var div = scope.agGridMap[uid];
		div.className += " ag-theme-alpine";
		var columnDefs = [];
		for (var i = 0; i < fieldsMetadata.length; i++) {
			var f = fieldsMetadata[i];
			columnDefs.push({ field: f.name, headerName: f.label, hide: f.visible === false, minWidth: f.minWidth, flex: 1 });
		}
		var api = agGrid.createGrid(div, {
			columnDefs: columnDefs,
			rowData: [],
			rowSelection: "single",
			onRowDoubleClicked: function (e) {
				scope.dispatchAgGridEvent[uid](e.data);
			},
			onRowClicked: function (e) {
				scope.dispatchGadgetrefreshDetails[uid](e.data);
			}
		});
		return {
			title: "",
			configName: configName,
			entityName: entityName,
			setData: function (data) {
				api.setGridOption("rowData", data.rowData);
			},
			setNavigationData: function (nav) {
				this.navigationData = nav;
			}
		};
	};

	// ---- createOpenLayersMaps: an OpenLayers map (no internet tiles) with the markers it is given ----
	window.createOpenLayersMaps = function (config, container, listener) {
		var source = new ol.source.Vector();
		var maxValue = 0;
		var center = config.iniLatLng ? [config.iniLatLng.lng, config.iniLatLng.lat] : [-47.9, -15.8];
		var view = new ol.View({ center: ol.proj.fromLonLat(center), zoom: config.iniZoom || 4 });
		var map = new ol.Map({
			target: container,
			layers: [new ol.layer.Vector({ source: source })],
			view: view,
			controls: []
		});
		map.getViewport().style.background = "#e8f1f8";
		container.olMap = map;
		map.on("singleclick", function (e) {
			map.forEachFeatureAtPixel(e.pixel, function (feature) {
				listener.onMarkerClick(feature.get("origIndex"));
				return true;
			});
		});
		var maps = {
			getViewportInfo: function () {
				var c = ol.proj.toLonLat(view.getCenter());
				return { USER_LATITUDE: c[1], USER_LONGITUDE: c[0], MAX_DISTANCE: 20000 };
			},
			setMaxValueOfMarkers: function (v) {
				maxValue = v;
			},
			updateMarkers: function (markers) {
				source.clear();
				container.setAttribute("data-markers", markers.length);
				for (var i = 0; i < markers.length; i++) {
					var m = markers[i];
					var feature = new ol.Feature(new ol.geom.Point(ol.proj.fromLonLat([m.longitude, m.latitude])));
					feature.set("origIndex", m.origIndex);
					var radius = 6 + (maxValue > 0 && m.value ? 14 * m.value / maxValue : 0);
					feature.setStyle(new ol.style.Style({
						image: new ol.style.Circle({ radius: radius, fill: new ol.style.Fill({ color: "rgba(31,95,168,0.6)" }), stroke: new ol.style.Stroke({ color: "#1f5fa8" }) }),
						text: new ol.style.Text({ text: m.name || "", offsetY: -radius - 8 })
					}));
					source.addFeature(feature);
				}
			},
			setCenterLocation: function (c) {
				if (c.lat !== undefined) {
					view.setCenter(ol.proj.fromLonLat([c.lng, c.lat]));
				}
			},
			resizeMap: function () {
				map.updateSize();
			}
		};
		view.on("change:center", function () {
			listener.onViewportChange();
		});
		setTimeout(function () {
			map.updateSize();
			listener.onLoadOpenLayersMaps();
			listener.onViewportChange();
		}, 0);
		return maps;
	};

	// ---- google.charts / google.visualization: a GeoChart that draws the regions and values given ----
	var listeners = [];
	// as in Google Charts: each row is an array, and the first one names the columns unless firstRowIsData
	function DataTable(rows, firstRowIsData) {
		for (var i = 0; i < rows.length; i++) {
			if (!Array.isArray(rows[i])) {
				throw new Error("Row " + i + " is not an array");
			}
		}
		this.rows = firstRowIsData ? rows : rows.slice(1);
	}
	DataTable.prototype.setColumnProperties = function () {};
	DataTable.prototype.getColumnPattern = function () {
		return "";
	};
	function GeoChart(el) {
		this.el = el;
		this.selection = [];
	}
	GeoChart.prototype.draw = function (table, options) {
		var chart = this;
		var el = this.el;
		el.innerHTML = "";
		el.className += " geochart-standin";
		var rows = table.rows;
		for (var i = 0; i < rows.length; i++) {
			var row = rows[i];
			var region = row[0];
			var value = row.length > 1 ? row[1] : "";
			var tile = document.createElement("div");
			tile.className = "geochart-region";
			tile.setAttribute("data-region", region);
			tile.style.cssText = "display:inline-block;margin:3px;padding:6px 10px;border:1px solid #1f5fa8;border-radius:4px;cursor:pointer;background:" + ((options.colors && options.colors[1]) || "#cde");
			tile.style.color = "#fff";
			tile.textContent = region + ": " + value;
			tile.onclick = (function (index) {
				return function () {
					chart.selection = [{ row: index }];
					for (var j = 0; j < listeners.length; j++) {
						if (listeners[j].chart === chart && listeners[j].name === "select") {
							listeners[j].fn();
						}
					}
				};
			})(i);
			el.appendChild(tile);
		}
		var title = document.createElement("div");
		title.style.cssText = "font-size:11px;color:#666";
		title.textContent = "Região: " + (options.region || "world");
		el.appendChild(title);
	};
	GeoChart.prototype.getSelection = function () {
		return this.selection;
	};
	GeoChart.prototype.setSelection = function (s) {
		this.selection = s || [];
	};
	window.google = {
		charts: {
			load: function () {},
			setOnLoadCallback: function (fn) {
				fn();
			}
		},
		visualization: {
			GeoChart: GeoChart,
			arrayToDataTable: function (rows, firstRowIsData) {
				return new DataTable(rows, firstRowIsData);
			},
			events: {
				addListener: function (chart, name, fn) {
					listeners.push({ chart: chart, name: name, fn: fn });
				}
			}
		}
	};
})();

// ---- the workspace hands the pivot table its Portuguese renderers (pivot.pt is loaded by the page) ----
$.pivotUtilities.renderers = $.pivotUtilities.locales.pt.renderers;
