package com.renrevik.cmee.util.scm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GenericParserTest {

  /** Host, base path and file path join with one '/' each; http is assumed when no protocol. */
  @Test
  public void joinsHostBasePathAndFilePath() {
    GenericParser lParser = new GenericParser();
    lParser.init("h", "scm.local", "/repo/", null, null, "/servlet");
    assertEquals("http://scm.local/repo/lib/a.jar", lParser.getURL("lib/a.jar"));
    lParser.init("h", "https://scm.local/", "", null, null, "/servlet");
    assertEquals("https://scm.local/lib/a.jar", lParser.getURL("/lib/a.jar"));
  }
}
