// OpeningTest: a script that waits at a wipe and at a timed cue.
function main
  main.toEffect(8)
  mark(1)
  main.toCue(0, 1, "cue")
  mark(2)
