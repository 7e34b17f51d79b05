/* Replacement for the maker's com.cisco.log.LogMnemonics interface, written from the project's calls. */
package com.cisco.log;

/**
 * Base of the log mnemonic interfaces. The framework's own keys ("ModuleStart", "ModuleStop",
 * "ModuleRunTimeFailure") are used as literals, so nothing is declared here.
 */
public interface LogMnemonics {
}
