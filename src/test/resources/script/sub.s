// ScriptManagerTest: a sub-script that waits once, then returns to its caller
function main
  probe.note("sub")
  probe.pause()
  temp.returnScript()
