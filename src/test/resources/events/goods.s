// Test: a script takes 2 of the 5 first-aid kits it gives.
function main
  map.addGoods(5, 1, 0)
  map.delGoods(2, 1, 0)
