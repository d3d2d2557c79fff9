// Asks main for a choice and reports the picked row to its own callback.
function main
  main.toSelect("tow,leave,wait")
  sel = main.getSelect()
  picked(sel)
