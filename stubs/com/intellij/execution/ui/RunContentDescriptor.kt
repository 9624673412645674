// Stand-in for the host IDE.
package com.intellij.execution.ui

import com.intellij.execution.ProcessHandler

class RunContentDescriptor(val processHandler: ProcessHandler?)
