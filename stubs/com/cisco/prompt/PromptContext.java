/* Stand-in for the host engine's class com.cisco.prompt.PromptContext, written from the project's calls. */
package com.cisco.prompt;

public interface PromptContext {
}
