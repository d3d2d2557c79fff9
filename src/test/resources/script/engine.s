// ScriptManagerTest: one script through the engine's jobs
function main
  n = add(2, 3)
  probe.three(n, "文字", true)
  if n == 5
    probe.note("five")
  else
    probe.note("other")
  end
  r = probe.pause()
  probe.note(r)
  temp.toSubScript("/script/sub.s")
  probe.note("back")
  nobody.call(1)
  probe.note("end")
