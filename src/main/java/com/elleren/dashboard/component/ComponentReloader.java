package com.elleren.dashboard.component;

/**
 * Feeds a component's design attributes (the SVG's private data) to the component again, so
 * settings such as the number of gauge definitions and the renderers' angles follow the current
 * design and definitions.
 */
final class ComponentReloader {

	private ComponentReloader() {
	}

	static void reload(DashboardComponent component) {
		component.svgDocument.obtainSVGPrivateData(component);
	}
}
