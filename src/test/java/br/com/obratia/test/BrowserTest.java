/*
 * Provides the shared setup for browser tests. It starts one in-process stub HTTP server, kept in
 * a static field across all subclasses, and a new headless Chromium for each test class. It also
 * offers helpers for reloading pages, waiting on CSS selectors or script results, running
 * JavaScript and saving screenshots.
 */
package br.com.obratia.test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import com.sun.net.httpserver.HttpServer;

import stubs.ErpServer;

/** Base dos testes de navegador: o servidor substituto do ERP no próprio processo e um Chromium headless por classe. */
public abstract class BrowserTest {

	/**
	 * The server is created only when this field is still null, so later test classes in the same
	 * JVM reuse it.
	 */
	protected static HttpServer server;
	protected static String base;
	protected static WebDriver driver;

	@BeforeAll
	static void startBrowser() throws Exception {
		if (server == null) {
			server = ErpServer.start(0);
			base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}
		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
				"--disable-component-update", "--disable-sync", "--no-first-run", "--window-size=1280,900",
				"--user-data-dir=" + Files.createTempDirectory("chromium"));
		// The driver is replaced for every class and quit in stopBrowser.
		driver = new ChromeDriver(options);
	}

	@AfterAll
	static void stopBrowser() {
		driver.quit();
	}

	/** Abre uma página do servidor (ex.: "TestWidgets.html#SanPopup"), sempre recarregando. */
	protected static void open(String page) {
		// Going to about:blank first forces a full load even when the new address differs from the
		// current one only after '#'.
		driver.get("about:blank");
		driver.get(base + page);
	}

	protected static WebElement waitFor(String css) {
		// Waits up to 30 seconds and throws a TimeoutException if the element never becomes
		// visible.
		return new WebDriverWait(driver, Duration.ofSeconds(30))
				.until(ExpectedConditions.visibilityOfElementLocated(By.cssSelector(css)));
	}

	/** Espera até que o script devolva um valor verdadeiro (não nulo, não false) e o devolve. */
	protected static Object waitJs(String script, Object... args) {
		return new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> {
			Object r = js(script, args);
			// The wait repeats while the result is null or false. A script that returns undefined
			// maps to null and keeps waiting, while 0 or an empty string ends the wait and is
			// returned.
			return Boolean.FALSE.equals(r) ? null : r;
		});
	}

	protected static Object js(String script, Object... args) {
		return ((JavascriptExecutor) driver).executeScript(script, args);
	}

	protected static void shot(String name) throws Exception {
		File dir = new File("target/shots");
		// Creates target/shots if it is missing, and REPLACE_EXISTING overwrites an earlier shot
		// with the same name.
		dir.mkdirs();
		File png = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
		Files.copy(png.toPath(), new File(dir, name + ".png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}
}
